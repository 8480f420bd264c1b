/*
 * Expression node that applies a unary operator, picked by op code, to its operand's value.
 */
package QualaRex;

class UnaryOperation extends ArgumentBase
{
   private int opCode;
   private ArgumentBase operand;

   public UnaryOperation(int opCode, ArgumentBase operand, int arity)
   {
      super(arity);
      this.opCode = opCode;
      this.operand = operand;
   }

   @Override
   protected Object evaluate(String[] values) throws ArgumentException
   {
      Object val = this.operand.evaluate(values);

      // Non-numeric values and op codes other than 11, 12 and 13 produce the string "#Error!".
      if (isNumeric(val))
      {
         double n = toNumber(val);

         switch (this.opCode)
         {
            case 11:
               return 0 - n;

            case 12:
               // Only values above zero give 0: 2.5 gives 0, while 0 or -1 gives 1.
               return n > 0 ? 0 : 1;

            case 13:
               // Truncates to int before complementing: 3.7 becomes 3 and gives -4.
               return ~((int)n);
         }
      }

      return "#Error!";
   }

   @Override
   public int getArity()
   {
      // Reports the operand's arity rather than the value passed to the constructor.
      return operand.getArity();
   }
}
