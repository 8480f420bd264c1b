package QualaRex;

/**
* Function to generate Amazon S3 links.
*/
public class S3LinkFunction extends AttributeFormatter implements Function
{
  public String getInfo()
  {
    return
      "<rsb:info " +
         "title='[ rss:attr | s3link(sharedkey, accesskey, bucket, path) ]' " +
         "desc='Retrieves the link required for S3.'>" +
         
         "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" + 
         "<input name=sharedkey   desc='The shared key used to access Amazon.' required=true />" +
         "<input name=accesskey   desc='The access key used to access Amazon.' required=true />" +
         "<input name=bucket      desc='The bucket used to access Amazon.' required=true />" +
         "<input name=path        desc='The path within the bucket for your Amazon account.' required=true />" +
         
         "<output desc='The link required for S3.'/>" +
      "</rsb:info>";
  }
  
  @Override
  public String formatSingle(String name, String[] args) throws FunctionException
  {
    // Fewer than four arguments is an error, and extra arguments are ignored. Arguments are
    // positional: 0 shared key, 1 access key, 2 bucket, 3 path.
    if (args.length < 4)
    {
      throw new FunctionException("missingparameters", "You must provide at least a sharedkey, accesskey, bucket, and path in order to retrieve a link");
    }
    else
    {
      return "s3://" + args[2] + ".s3.amazonaws.com/" + args[3] + "?SharedKey=" + args[0] + "&AccessKey=" + args[1];
    }
  }
}
