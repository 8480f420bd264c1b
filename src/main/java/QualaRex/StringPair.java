/*
 * A string key and value, exposed as name and value. The static helpers copy and compare pairs
 * passed in as plain objects and treat null as an empty pair.
 */
package QualaRex;

public class StringPair implements Cloneable
{
        private String key;
        private String value;

        public StringPair()
        {
                this("","");
        }

        public StringPair(String key, String value)
        {
                this.key = key;
                this.value = value;
        }

        public String getName()
        {
                return key;
        }

        public String getValue()
        {
                return value;
        }
        @Override
        public Object clone() throws CloneNotSupportedException
        {
                // Object.clone copies the fields, so the copy shares the same string instances.
                return super.clone();
        }

        /**
         * Returns null for null, and an empty pair for any object that is not a StringPair.
         */
        public static StringPair copyOf(Object obj)
        {
                if (obj==null)
                        return null;

                StringPair stringpair = new StringPair();
                if (obj instanceof StringPair)
                {
                        StringPair source = (StringPair)obj;
                        stringpair.key = source.key;
                        stringpair.value = source.value;
                }
                return stringpair;
        }

        public static boolean equalPairs(Object obj, Object obj1)
        {
                // Null on either side counts as ("",""), so equalPairs(null, new StringPair()) is
                // true. An argument that is not a StringPair fails the cast.
                StringPair stringpair = obj == null ? new StringPair() : (StringPair)obj;
                StringPair stringpair1 = obj1 == null ? new StringPair() : (StringPair)obj1;
                return stringpair.key.equals(stringpair1.key) && stringpair.value.equals(stringpair1.value);
        }
}
