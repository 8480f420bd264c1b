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
    country.setValue("US");
    language.reset();
    collation.reset();
    encoding.reset();
    numberFormat.reset();
  }

  public String getDateFormat()
  {
    return dateFormat.getValue();
  }

  public String getTimeFormat()
  {
    return timeFormat.getValue();
  }

  public String getDateTimeFormat()
  {
    return dateTimeFormat.getValue();
  }

  public String getDecimalSeparator()
  {
    return decimalSeparator.getValue();
  }

  public String getGroupSeparator()
  {
    return groupSeparator.getValue();
  }

  public String getCurrencySymbol()
  {
    return currencySymbol.getValue();
  }

  public String getTimeZone()
  {
    return timeZone.getValue();
  }

  public String getCalendar()
  {
    return calendar.getValue();
  }

  public String getCountry()
  {
    return country.getValue();
  }

  public String getLanguage()
  {

    return language.getValue();
  }

  public String getCollation()
  {
    return collation.getValue();
  }

  public String getEncoding()
  {
    return encoding.getValue();
  }

  public String getNumberFormat()
  {
    return numberFormat.getValue();
  }
}
