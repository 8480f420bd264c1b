package QualaRex;

/**
 * Parses a command line and returns a NameRegistry object of the parsed values.
 * The command line is checked against a CommandSchema.
 *
 */
class CommandLineParser
{
   /**
    * Parses "argv" into a registry.
    * @param schema The CommandSchema the argv must obey.
    * @param argv Argument strings received by a console program's
    * main method.
    * @return The resulting NameRegistry holding the parsed values.
    * @throws FunctionException if "argv" does not comply with
    * the "schema".
    */
   public NameRegistry parse(CommandSchema schema, String[] argv)
      throws FunctionException
   {
      // Entries keep their values between calls, so they are cleared before each parse; otherwise
      // options from an earlier argv would remain.
      for(NameEntry schemaEntry : schema.getEntries())
      {
         schemaEntry.reset();
      }

      this.schema = schema;
      registry = new NameRegistry();
      // A null argv is treated as an empty command line and yields an empty registry.
      if(argv == null)
      {
         argv = new String[0];
      }

      for(int i = 0; i < argv.length; i++)
      {
         String option, value;
         String normValue;

         option = argv[i];

         // Arguments that do not start with a dash are skipped without error.
         if(option.startsWith("--") || option.startsWith("-"))
         {
            if(!schema.isKnownOption(option))
            {
               throw(new FunctionException("CommandLineParser",
                  StringUtil.formatMessage(CommandMessages.UNKNOWN_OPTION,
                     new String []{option})));
            }

            NameEntry entry = this.schema.getOption(option);
            if(entry.takesValue())
            {
               if(i < argv.length - 1)
               {
                  value = argv[i + 1];
               }
               else
               {
                  value = null;
               }
               // The next argument is taken as the value unless it is itself a known option, so
               // "-n -5" gives -5 to -n when -5 is not an option.
               if(value != null
                  && (!value.startsWith("--") && !value.startsWith("-")
                      || !schema.isKnownOption(value)))
               {
                  normValue = NameNormalizer.normalize(value);
                  entry.setValue(normValue);
                  // Skip the consumed value so it is not read again as an option.
                  i++;
               }
               else if(!entry.allowsNoValue())
               {
                  throw(new FunctionException("CommandLineParser",
                     StringUtil.formatMessage(CommandMessages.MISSING_VALUE,
                        new String []{option})));
               }
            }

            // if we're this far, all should be fine
            registry.addEntry(entry);
         }
      }

      return(registry);
   }

   private NameRegistry registry;
   private CommandSchema schema;
}
