/*
 * Holds six string fields that start out empty, with getters and setters for each. copyOf and
 * valuesEqual are static helpers that treat null as a record whose six fields are all empty.
 */
package QualaRex;

public class StringRecord implements Cloneable
{
   private String first = "";

   private String second = "";

   private String third = "";

   private String fourth = "";

   private String fifth = "";

   private String sixth = "";

   public StringRecord() {
      this.clear();
   }

   public void clear()
   {
      this.first = "";
      this.third = "";
      this.second = "";
      this.fourth = "";
      this.fifth = "";
      this.sixth = "";
   }

   public void setFirst(String newValue) {
      this.first = newValue;
   }

   public void setSecond(String newValue) {
      this.second = newValue;
   }

   public void setThird(String newValue) {
      this.third = newValue;
   }

   public void setFourth(String newValue) {
      this.fourth = newValue;
   }

   public void setFifth(String newValue) {
      this.fifth = newValue;
   }

   public void setSixth(String newValue) {
      this.sixth = newValue;
   }

   public String getFirst() {
      return this.first;
   }

   public String getSecond() {
      return this.second;
   }

   public String getThird() {
      return this.third;
   }

   public String getFourth() {
      return this.fourth;
   }

   public String getFifth() {
      return this.fifth;
   }

   public String getSixth() {
      return this.sixth;
   }

   /**
    * Object.clone copies the six references field by field, which is enough here because Strings
    * cannot change.
    */
   @Override
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }

   /**
    * A null input gives null. Any other object that is not a StringRecord gives a new record with
    * six empty fields.
    */
   public static StringRecord copyOf(Object inObject)
   {
      StringRecord outObject = null;
      if (inObject == null)
      {
         return outObject;
      }
      outObject = new StringRecord();

      if (inObject instanceof StringRecord) {
         StringRecord pindata = (StringRecord) inObject;
            outObject.first = pindata.first;
            outObject.second = pindata.second;
            outObject.third = pindata.third;
            outObject.fourth = pindata.fourth;
            outObject.fifth = pindata.fifth;
            outObject.sixth = pindata.sixth;
      }
      return outObject;
   }

   /**
    * Treats null as an all-empty record, so valuesEqual(null, new StringRecord()) is true. Any
    * non-null argument that is not a StringRecord fails the cast with a ClassCastException. Fields
    * are compared with case-sensitive equals.
    */
   public static boolean valuesEqual(Object obj1, Object obj2)
   {
      boolean retval = true;
      StringRecord record1 = null;
      StringRecord record2 = null;

      if (obj1 == null) record1 = new StringRecord();
      else record1 = (StringRecord) obj1;

      if (obj2 == null) record2 = new StringRecord();
      else record2 = (StringRecord) obj2;

      if (!record1.first.equals(record2.first)) return false;
      if (!record1.second.equals(record2.second)) return false;
      if (!record1.third.equals(record2.third)) return false;
      if (!record1.fourth.equals(record2.fourth)) return false;
      if (!record1.fifth.equals(record2.fifth)) return false;
      if (!record1.sixth.equals(record2.sixth)) return false;

      return retval;
   }
}
