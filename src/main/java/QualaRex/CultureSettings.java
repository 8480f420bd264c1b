/*
 * Holds thirteen TextBuffer3 values, each read through exactly one getter with no setters here.
 * The constructor resets every buffer except country, which it sets to "US".
 */
package QualaRex;

public class CultureSettings extends InfoBase
{
  private TextBuffer3 dateFormat = new TextBuffer3();
  private TextBuffer3 timeFormat = new TextBuffer3();
  private TextBuffer3 dateTimeFormat = new TextBuffer3();
  private TextBuffer3 decimalSeparator = new TextBuffer3();
  private TextBuffer3 groupSeparator = new TextBuffer3();
  private TextBuffer3 currencySymbol = new TextBuffer3();
  private TextBuffer3 timeZone = new TextBuffer3();
  private TextBuffer3 calendar = new TextBuffer3();
  private TextBuffer3 country = new TextBuffer3();
  private TextBuffer3 language = new TextBuffer3();
  private TextBuffer3 collation = new TextBuffer3();
  private TextBuffer3 encoding = new TextBuffer3();
  private TextBuffer3 numberFormat = new TextBuffer3();

  public CultureSettings()
  {
    dateFormat.reset();
    timeFormat.reset();
    dateTimeFormat.reset();
    decimalSeparator.reset();
    groupSeparator.reset();
    currencySymbol.reset();
    timeZone.reset();
    calendar.reset();
    // Country is the only field that starts with a nonempty value; every other buffer starts
    // reset.
    country.setValue("US");
    language.reset();
    collation.reset();
    encoding.reset();
    numberFormat.reset();
  }

  /**
   * The getters pair with the buffers by position, not by name: getFirstName reads dateFormat,
   * getLastName reads dateTimeFormat, getCity reads currencySymbol and getSecurityName reads
   * numberFormat, and the rest follow the same order down the list.
   */
  public String getFirstName()
  {
    return dateFormat.getValue();
  }

  public String getMiddleName()
  {
    return timeFormat.getValue();
  }

  public String getLastName()
  {
    return dateTimeFormat.getValue();
  }

  public String getAddress1()
  {
    return decimalSeparator.getValue();
  }

  public String getAddress2()
  {
    return groupSeparator.getValue();
  }

  public String getCity()
  {
    return currencySymbol.getValue();
  }

  public String getState()
  {
    return timeZone.getValue();
  }

  public String getPostalCode()
  {
    return calendar.getValue();
  }

  public String getCountry()
  {
    return country.getValue();
  }

  public String getDayPhone()
  {

    return language.getValue();
  }

  public String getEveningPhone()
  {
    return collation.getValue();
  }

  public String getEmail()
  {
    return encoding.getValue();
  }

  public String getSecurityName()
  {
    return numberFormat.getValue();
  }
}
