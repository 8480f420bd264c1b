/*
 * Drives a CalDAV server over the inherited DAV session. It builds MKCALENDAR, calendar-query and
 * free-busy-query XML bodies, PUTs one iCalendar component, and parses multistatus and iCalendar
 * replies back into its own event fields. Incoming iCalendar text is first rewritten into XML by
 * toXmlDocument, so one parser and path reader can walk it; parseComponent then copies properties
 * into fields through the setters. The event fields, alarms, recurrence record, time zone and
 * custom properties serve both directions, and a cached calendar text with snapshots lets put and
 * export reuse the server's exact text until something changes. Request methods call
 * ensureConnected first, and most call resetAll so event fields from one call do not carry into
 * the next; parsed items and session events go to an optional LogSink7 listener.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

// CalDAV client: creates calendars, stores events and runs calendar and free/busy reports.
@SuppressWarnings({"unused", "unchecked"})
public class CalDavCalendar extends DavSession {

	// Receives parsed items and session callbacks. It stays null unless the host object given to
	// the constructor is a LogSink7, and in that case every forwarding method below does nothing.
	private LogSink7 eventListener = null;

	// Replaced lazily by ensureConnected if set to null, and re-attached to this session whenever
	// its target differs.
	private ProxySettings2 connection = new ProxySettings2();

	// Holds the query criteria: start and end ranges, filter type, UID, property filters and extra
	// XML. reset() replaces it with a fresh Mailbox.
	private Mailbox reportFilter = new Mailbox();

	// Written into built calendars and MKCALENDAR bodies, and filled by parseCalendar. resetAll
	// replaces it with a fresh Session, discarding one set through setTimeZone.
	private Session timeZone = new Session();
	// Snapshot taken by setCache; isCacheValid compares timeZone against it.
	private Session savedTimeZone = new Session();

	// getAlarms hands out this live Vector, so edits made through it bypass the setters and are
	// caught only by the snapshot comparison in isCacheValid.
	private Vector alarms = new Vector();
	// Pairs of FBTYPE attribute and period text gathered from FREEBUSY lines; resetAll and
	// resetResponse start a new Vector.
	private Vector freeBusyPeriods = new Vector();
	// StringTriple entries of name, value and attribute text added by addCustomProperty. resetAll
	// leaves them in place, so they carry over from one request to the next.
	private Vector customProperties = new Vector();

	// Copies made by setCache; clearCache sets them to null, which isCacheValid treats as empty.
	private Vector savedAlarms = new Vector();
	private Vector savedFreeBusyPeriods = new Vector();
	private Vector savedCustomProperties = new Vector();

	// PRODID read from the last parsed calendar, exposed as the ServerProductId config value.
	private String prodId;
	// Read and set only through the ServerVersion config value, and cleared on every reset.
	private String serverVersion;

	// PRODID written into the calendars and time zone blocks this class builds; set by reset() and
	// by the ProductId config value.
	private String productId;
	private String displayName;
	private String language;
	private String maxDateTime;
	private String minDateTime;
	private String calendarDataType;
	// VERSION written out and read back; it becomes 2.0 on reset and whenever a parsed calendar
	// has none.
	private String version;
	// Raw text of the last item read or the last export built from fields. It is passed to
	// listeners and, through storeItem, to setCache.
	private String response;

	// These three limits are written into MKCALENDAR only when above zero.
	private int maxInstances = 0;
	private int maxAttendeesPerInstance = 0;
	private int maxResourceSize = 0;

	// When a recurrence range is set, selects expand instead of limit-recurrence-set in
	// calendar-query.
	private boolean expandRecurringEvents;
	// Comma-separated list; writeComponent emits one ATTENDEE line per entry.
	private String attendees;
	private String categories;
	private String classification;
	private String completed;
	private String created;
	private String description;
	private String dtEnd;
	private String lastModified;
	private String location;
	private String organizer;
	// Status of the current multistatus entry; parseCalendar falls back to the HTTP response line
	// when it is empty.
	private String statusCode;
	private String url;
	private String etag;
	private String dtStart;
	private String status;
	private String summary;
	private String dtStamp;
	private String transp;
	private String uid;
	private String duration;
	private String due;
	// 0 is VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY; setEventType rejects anything else.
	private int eventType = 0;
	// Written even when zero, because writeIntProperty turns 0 into the non-empty text 0.
	private int sequence = 0;
	private int priority = 0;
	// Cached iCalendar text, where empty means no cache. Each event-field setter empties it, so
	// the next put or export rebuilds the text from the fields.
	private String calendarText = "";
	// Accumulates a multi-event calendar across the StartCalendar, BuildEvent and EndCalendar
	// config calls.
	private StringBuilder calendarWriter = new StringBuilder();

	// The positions hold: first RDATE, second the comma-joined EXDATE values, third EXRULE, fourth
	// RECURRENCE-ID, fifth RRULE, sixth the comma-separated attribute texts for the EXDATE values.
	private StringRecord recurrence = new StringRecord();
	private StringRecord savedRecurrence = new StringRecord();
	// When true, parseCalendar echoes the generated XML through onData and reports component paths
	// instead of the item text.
	boolean debugTrace = false;

	// A host that is a LogSink7 becomes the listener. Any EncodingException from the initial reset
	// is dropped, so construction still completes.
	public CalDavCalendar(Object hostObject, Object secondaryObject)  {
		super(hostObject,secondaryObject);
		if( hostObject instanceof LogSink7 ) {
			eventListener = (LogSink7)hostObject;
		}
		try {
			reset();
		}
		catch( EncodingException e ) {
		}
	}

	// The two-argument form is used once for each FREEBUSY period, with the type and the period
	// text.
	public void notifyListener(String name, String text) {
		if (eventListener != null) {
			eventListener.addEntry(name, text);
		}
	}

	// The four-argument form reports one item as URL, status, ETag and calendar text.
	public void notifyListener(String trigger, String chart, String line, String value) {
		if (eventListener != null) {
			eventListener.addEntry(trigger, chart, line, value);
		}
	}

	@Override
	public void onSkip(int code, String message) {
		if (eventListener != null) {
			eventListener.replaceCodeMessage(code, message);
		}
	}

	// Forwards to the listener first and then lets DavSession handle the data. codeTables is
	// indexed by code, so code has to be a valid index into it.
	@Override
	public void onData(int code, long length, byte[] bytes) {
		if (eventListener != null) {
			eventListener.onData(code, length, codeTables[code].lookup(length), bytes);
		}
		super.onData(code, length, bytes);
	}

	// The type argument is not passed on to the listener.
	@Override
	public void addNamedCodeEntry(String title, int code, String party, String type) {
		if (eventListener != null) {
			eventListener.addNamedCode(title, code, party);
		}
	}

	@Override
	public void onEnd(int count, String result) {
		if (eventListener != null) {
			eventListener.addCodeMessage(count, result);
		}
	}

	// Forwarded only while activeRequest is null.
	@Override
	public void setEntry(String cardKey, String markets) {
		if ( (eventListener != null) && (activeRequest==null) ) {
			eventListener.setEntry(cardKey, markets);
		}
	}

	@Override
	public void addFlagged(String name, boolean[] values) {
		if( eventListener != null ) {
			eventListener.addFlagged(name, values);
		}
	}

	@Override
	public void onNamedValue(String title, int count, String pool) {
		if( eventListener != null ) {
			eventListener.setNamedCode(title, count, pool);
		}
	}

	@Override
	public void onCode(int count) {
		if (eventListener!=null) {
			eventListener.onCode(count);
		}
	}

	@Override
	public void clearCode(int count) {
		if (eventListener!=null) {
			eventListener.clearCode(count);
		}
	}

	@Override
	public void addFullEntry(String name, String type, String amount, String value, String balance, boolean clientDefined) {
		// As with setEntry, nothing is forwarded while a request is active.
		if ( (eventListener != null) && (activeRequest==null)) {
			eventListener.addFullEntry(name, type, amount, value, balance, clientDefined);
		}
	}

	@Override
	public void onText(int code, String text) {
		// DavSession sees the text before the listener does.
		super.onText(code, text);
		if (eventListener != null) {
			eventListener.setCodeMessage(code, text);
		}
	}

	// Each request-building or request-sending method below calls this first. A connection set to
	// null, or one attached to another session, is therefore repaired before use.
	private void ensureConnected() throws EncodingException {
		if (connection == null) {
			connection = new ProxySettings2();
		}
		if (connection.getTarget() != this) {
			connection.attach(this);
		}
	}

	public ProxySettings2 getConnection() {
		return connection;
	}

	public Mailbox getReportFilter() {
		return reportFilter;
	}

	public StringRecord getRecurrence() {
		return recurrence;
	}

	public Session getTimeZone() {
		return timeZone;
	}

	// Returns the live Vector; changes made through it are noticed by isCacheValid rather than by
	// a setter.
	public Vector getAlarms() {
		return alarms;
	}

	public Vector getCustomProperties() {
		return customProperties;
	}

	public Vector getFreeBusyPeriods() {
		return freeBusyPeriods;
	}

	// Null is accepted here; ensureConnected creates a new connection on next use.
	public void setConnection(ProxySettings2 newVal) {
		connection = newVal;
	}

	public void setReportFilter(Mailbox newVal) {
		reportFilter = newVal;
	}

	public void setRecurrence(StringRecord newVal) {
		recurrence = newVal;
	}

	public void setTimeZone(Session newVal) {
		timeZone = newVal;
	}

	// CalDavClient reaches the time zone and the report filter by these names.
	public Session getSession() {
		return timeZone;
	}

	public void setSession(Session newVal) {
		timeZone = newVal;
	}

	public Mailbox getMailbox() {
		return reportFilter;
	}

	public void setMailbox(Mailbox newVal) {
		reportFilter = newVal;
	}

	// Keeps the calendar data of the item just read as the cached text, so it can be exported or
	// put back exactly as the server sent it.
	private void storeItem() {
		setCache(response);
	}

	public String getDisplayName()  
	{
		return displayName;
	}

	public String getProductId()  
	{
		return productId;
	}

	public void setDisplayName(String newDisplayName)  
	{
		this.displayName = newDisplayName;
	}

	// Only 0 to 3 are accepted; any other value throws code 222 before state changes.
	public void setEventType(int newEventType) {
		if((newEventType < 0) || (newEventType > 3)) {
			throw new EncodingException(222,"Invalid value for EventType.");
		}
		// Every event-field setter empties calendarText, so any change forces a rebuild from the
		// fields. Parsing goes through these setters, which is why the cache is set only after a
		// parse.
		this.calendarText = "";
		this.eventType = newEventType;
	}

	public void setPriority(int newPriority) {
		this.calendarText = "";
		this.priority = newPriority;
	}

	public void setSequence(int newSequence) {
		this.calendarText = "";
		this.sequence = newSequence;
	}

	public void setAttendees(String newAttendees){
		this.calendarText = "";
		this.attendees = newAttendees;
	}

	public void setCategories(String newCategories){
		this.calendarText = "";
		this.categories = newCategories;
	}

	public void setClassification(String newClassification){
		this.calendarText = "";
		this.classification = newClassification;
	}

	public void setCompleted(String newCompleted){
		this.calendarText = "";
		this.completed = newCompleted;
	}

	public void setCreated(String newCreated){
		this.calendarText = "";
		this.created = newCreated;
	}

	public void setDescription(String newDescription){
		this.calendarText = "";
		this.description = newDescription;
	}

	public void setDuration(String newDuration){
		this.calendarText = "";
		this.duration = newDuration;
	}

	public void setDue(String newDue){
		this.calendarText = "";
		this.due = newDue;
	}

	public void setDtEnd(String newDtEnd){
		this.calendarText = "";
		this.dtEnd = newDtEnd;
	}

	public void setLastModified(String newLastModified){
		this.calendarText = "";
		this.lastModified = newLastModified;
	}

	public void setLocation(String newLocation){
		this.calendarText = "";
		this.location = newLocation;
	}

	public void setOrganizer(String newOrganizer){
		this.calendarText = "";
		this.organizer = newOrganizer;
	}

	public void setDtStart(String newDtStart){
		this.calendarText = "";
		this.dtStart = newDtStart;
	}

	public void setStatus(String newStatus){
		this.calendarText = "";
		this.status = newStatus;
	}

	public void setSummary(String newSummary){
		this.calendarText = "";
		this.summary = newSummary;
	}

	public void setDtStamp(String newDtStamp){
		this.calendarText = "";
		this.dtStamp = newDtStamp;
	}

	public void setTransp(String newTransp){
		this.calendarText = "";
		this.transp = newTransp;
	}

	public void setUid(String newUid){
		this.calendarText = "";
		this.uid = newUid;
	}

	@Override
	public void setUrl(String newUrl){
		this.calendarText = "";
		this.url = newUrl;
	}

	// Unlike the other setters, this leaves calendarText alone, because the ETag is not part of
	// the calendar body.
	public void setEtag(String newEtag){
		this.etag = newEtag;
	}

	public int getEventType() {
		return eventType;
	}

	public int getPriority() {
		return priority;
	}

	public int getSequence() {
		return sequence;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getAttendees() {
		return attendees;
	}

	public String getCategories() {
		return categories;
	}

	public String getClassification() {
		return classification;
	}

	public String getCompleted() {
		return completed;
	}

	public String getCreated() {
		return created;
	}

	public String getDescription() {
		return description;
	}

	public String getDuration() {
		return duration;
	}

	public String getDue() {
		return due;
	}

	public String getDtEnd() {
		return dtEnd;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getLocation() {
		return location;
	}

	public String getOrganizer() {
		return organizer;
	}

	public String getDtStart() {
		return dtStart;
	}

	public String getStatus() {
		return status;
	}

	public String getSummary() {
		return summary;
	}

	public String getDtStamp() {
		return dtStamp;
	}

	public String getTransp() {
		return transp;
	}

	public String getUid() {
		return uid;
	}

	public String getEtag() {
		return etag;
	}

	// Only the response fields are cleared, so the display name, description, time zone and limits
	// set beforehand go into the MKCALENDAR body.
	public void createCalendar(String bucket) throws EncodingException {
		ensureConnected();
		resetResponse();
		send(bucket, "MKCALENDAR", buildMkCalendarRequest());
		return;
	}

	// The body is the cached text while isCacheValid holds, otherwise a fresh build without
	// METHOD. The URL and command are set last, and the ETag is then read from the response
	// headers.
	public void putCalendar(String header) throws EncodingException {
		ensureConnected();
		resetResponse();
		super.resetRequest();
		setContentType("text/calendar");
		super.setBody(super.getBuffer().toString());
		// isCacheValid also clears the cache when any snapshotted part has changed.
		if (isCacheValid()) {
			super.writeBody(StringCodec2.textToBytes(calendarText));
		} else {
			super.writeBody(StringCodec2.textToBytes(buildCalendarBody()));
		}
		super.setUrl(header);
		super.setCommand(5);
		readETag();
	}

	public void getCalendar(String code) throws EncodingException {
		ensureConnected();
		// resetAll runs first, so fields missing from the fetched item stay empty instead of
		// keeping old values.
		resetAll();
		super.setHref(code);
		response = StringCodec2.bytesToText(getResponseBytes());
		// Mode 1 reports each component to the listener. Parsing runs the setters, which empty
		// calendarText, so the cache is set only afterwards.
		parseCalendar(response, 1);
		setCache(StringCodec2.bytesToText(getResponseBytes()));
		return;
	}

	public void sendOptions(String code) 
		throws EncodingException
	{
		ensureConnected();
		resetAll();
		super.resetRequest();
		super.setUrl(code);
		super.setMethod("OPTIONS");
		super.setBody(super.getBuffer().toString());
		// The method goes back to empty in finally, so later requests are not sent as OPTIONS even
		// when execute throws.
		try {
			super.execute(1);
		} finally {
			super.setMethod("");
		}
		return;
	}

	public void queryCalendar(String bucket) throws EncodingException {
		ensureConnected();
		resetAll();
		send(bucket, "REPORT", buildCalendarQueryRequest());
		// The multistatus reply is walked entry by entry, and each entry is reported to the
		// listener.
		parseMultistatus();
	}

	public void queryFreeBusy(String bucket) throws EncodingException {
		ensureConnected();
		resetAll();
		// A start date is required. With no filter or an empty start this throws code 704 before
		// anything is sent.
		if( (reportFilter == null) || (reportFilter.getStart().length()==0) ) {
			throw new EncodingException(704,"You must set a ReportFilter.StartDate before requesting a Free/Busy report.");
		}
		send(bucket, "REPORT", buildFreeBusyRequest());
		response = StringCodec2.bytesToText(getResponseBytes());
		// Mode 0 loads only the first component. For a VFREEBUSY component, its FREEBUSY lines
		// fill freeBusyPeriods.
		loadCalendarText(response);
		readETag();
		// Reported once, with the session URL and response line rather than per component.
		notifyListener(super.getUrl(), super.getResponseLine(), getEtag(), response);
		return;
	}

	public void addRequestHeader(String header, String value) 
		throws EncodingException
	{
		ensureConnected();
		super.addHeader(header, value);
	}

	public void setRequestHeader(String header, String value) 
		throws EncodingException
	{
		ensureConnected();
		super.setHeader(header, value);
	}

	public void sendXml(String payload) 
		throws EncodingException
	{
		super.setContentType("text/xml; charset=\"utf-8\"");
		ensureConnected();
		super.setXmlPayload(payload);
	}

	public void sendXmlRaw(String payload) 
		throws EncodingException
	{
		super.setContentType("text/xml; charset=\"utf-8\"");
		ensureConnected();
		super.setXmlPayloadRaw(payload);
	}

	// After the payload is set, the ETag comes from the response headers and is empty if the
	// header is absent.
	public void setCalendarPayload(String payload) 
		throws EncodingException
	{
		ensureConnected();
		super.setPayload(payload);
		readETag();
	}

	public String exportCalendar() 
		throws EncodingException
	{
		// When the cache holds, the server text is returned, with METHOD:REQUEST added right after
		// BEGIN:VCALENDAR if no METHOD line exists. Otherwise the calendar is built from the
		// fields with METHOD included.
		if (isCacheValid()) {
			if(calendarText.indexOf("METHOD:") == -1) {
				String beginCalText= "BEGIN:VCALENDAR";
				int pos = calendarText.indexOf(beginCalText);
				if(pos == -1) {
					throw new EncodingException(704,"Unable to export this calendar. Missing BEGIN:VCALENDAR.");
				}
				// The text is split after the 15-character marker. For BEGIN:VCALENDAR CRLF
				// VERSION:2.0 the result is BEGIN:VCALENDAR CRLF METHOD:REQUEST CRLF VERSION:2.0.
				String textUpToBEGINVCALENDER = StringCodec2.copyRangeText(calendarText, 0, pos + beginCalText.length());
				String textWithMethod = textUpToBEGINVCALENDER + "\r\nMETHOD:REQUEST";
				String newCalendarText = textWithMethod + StringCodec2.copyTextFrom(calendarText, pos + beginCalText.length());
				// Re-caching takes new snapshots, so the edited text stays valid for later calls.
				setCache(newCalendarText);
			}
			return calendarText;
		} else {
			// The built text is kept in response but is not cached.
			response = this.buildCalendar(true);
			return response;
		}
	}

	public void setCalendarText(String payload) 
		throws EncodingException
	{
		// The text is parsed into the fields, with the listener notified per component, and then
		// cached exactly, so a later put sends it unchanged.
		this.response = payload;
		parseCalendar(response, 1);
		setCache(response);
	}

	public void addCustomProperty(String name, String value) 
			throws EncodingException {
		// The custom properties are part of the body, so the cache is emptied; the Vector is
		// created when null.
		calendarText = "";
		if (customProperties == null) {
			customProperties = new Vector();
		}
		customProperties.add(new StringTriple(name, value));
	}

	@Override
	public void reset() {
		// Full reset: DavSession state, response and event fields, a fresh filter, the D and C
		// namespace prefixes, the MKCALENDAR defaults and an empty calendarWriter.
		super.reset();
		super.setFlag(true);
		resetResponse();
		resetAll();
		reportFilter = new Mailbox();
		addNamespace("D", "DAV:");
		addNamespace("C", "urn:ietf:params:xml:ns:caldav");
		maxInstances = 0;
		maxAttendeesPerInstance = 0;
		maxResourceSize = 0;
		displayName = "";
		language = "";
		maxDateTime = "";
		minDateTime = "";
		calendarDataType = "text/calendar";
		version = "2.0";
		productId = "Example Calendar CALDAV/S Component - www.calendar-vendor.example";
		expandRecurringEvents = false;
		if(calendarWriter == null) {
			calendarWriter = new StringBuilder();
		}
		calendarWriter.setLength(0);
		super.setStamp(0);
	}

	// Clears only what a server reply fills in; the event fields and the cache are kept.
	private void resetResponse() {
		statusCode = "";
		url = "";
		response = "";
		etag = "";
		freeBusyPeriods = new Vector();
		prodId = "";
		serverVersion = "";
	}

	// Clears every event field, the cache, alarms, time zone and recurrence, then the response
	// fields. customProperties and reportFilter are kept.
	private void resetAll() {
		prodId = "";
		serverVersion = "";
		calendarText = "";
		freeBusyPeriods = new Vector();
		alarms = new Vector();
		timeZone = new Session();
		version = "2.0";
		prodId = "";
		attendees = "";
		categories = "";
		classification = "";
		completed = "";
		created = "";
		description = "";
		due = "";
		dtEnd = "";
		lastModified = "";
		location = "";
		organizer = "";
		recurrence = new StringRecord();
		dtStart = "";
		status = "";
		summary = "";
		dtStamp = "";
		transp = "";
		uid = "";
		duration = "";
		eventType = 0;
		priority = 0;
		sequence = 0;
		resetResponse();
	}

	// Builds a MKCALENDAR body whose set/prop section holds only the options that are set, each
	// guarded by a length test or an above-zero test.
	private String buildMkCalendarRequest() throws EncodingException {
		StringBuilder mkCalendarRequest = new StringBuilder();
		String davPrefix = getDavPrefix();
		String calDavPrefix = getCalDavPrefix();

		mkCalendarRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		mkCalendarRequest.append("\r\n<" + calDavPrefix + "mkcalendar" + super.getNamespaceAttrs() + ">\r\n");
		mkCalendarRequest.append("<" + davPrefix + "set>\r\n" +
		"<" + davPrefix + "prop>\r\n");
		if(getDisplayName().length() > 0) {
			writeValueElement(mkCalendarRequest, davPrefix, "displayname", escapeXml(getDisplayName()));
		}
		if(getDescription().length() > 0 ) {
			// The language falls back to en when empty, so the description always carries an
			// xml:lang attribute.
			String attributes = "xml:lang=\"" + (language.length() == 0 ? "en" : language) + "\"";
			writeElement(mkCalendarRequest, calDavPrefix, "calendar-description", escapeXml(getDescription()), attributes);
		}
		// The time zone is placed inside CDATA as a small VCALENDAR wrapping the Session text, so
		// its iCalendar lines are not XML-escaped.
		if(timeZone.isDefined()) {
			mkCalendarRequest.append("<" + calDavPrefix + "calendar-timezone><![CDATA[");

			writeProperty(mkCalendarRequest, "BEGIN","VCALENDAR");
			writeProperty(mkCalendarRequest, "PRODID",getProductId());
			writeProperty(mkCalendarRequest, "VERSION",version);

			mkCalendarRequest.append(timeZone.toText());

			writeProperty(mkCalendarRequest, "END","VCALENDAR");

			mkCalendarRequest.append("]]></" + calDavPrefix + "calendar-timezone>\r\n");
		}
		// After reset, calendarDataType is text/calendar, so supported-calendar-data is written,
		// declaring the version and content type, unless the type is cleared.
		if(calendarDataType.length() > 0) {
			String attributes = "version=\"" + version + "\" content-type=\"" + calendarDataType + "\"";
			mkCalendarRequest.append("<" + calDavPrefix + "supported-calendar-data>\r\n");
			writeElement(mkCalendarRequest, calDavPrefix, "calendar-data", "", attributes);
			mkCalendarRequest.append("</" + calDavPrefix + "supported-calendar-data>\r\n");
		}
		if(maxInstances > 0) {
			writeIntElement(mkCalendarRequest, calDavPrefix, "max-instances", maxInstances);
		}
		if(maxResourceSize > 0) {
			writeIntElement(mkCalendarRequest, calDavPrefix, "max-resource-size", maxResourceSize);
		}
		if(maxAttendeesPerInstance > 0) {
			writeIntElement(mkCalendarRequest, calDavPrefix, "max-attendees-per-instance", maxAttendeesPerInstance);
		}
		if(maxDateTime.length() > 0) {
			writeValueElement(mkCalendarRequest, calDavPrefix, "max-date-time", maxDateTime);
		}
		if(minDateTime.length() > 0) {
			writeValueElement(mkCalendarRequest, calDavPrefix, "min-date-time", minDateTime);
		}

		mkCalendarRequest.append("</" + davPrefix + "prop>\r\n" +
		"</" + davPrefix +"set>\r\n"
		+ "</" + calDavPrefix +"mkcalendar>\r\n");

		return mkCalendarRequest.toString();
	}

	// Order of the query body: a prop section choosing what to return, then a filter nesting
	// VCALENDAR and one component, then ranges and property matches, then the filter's extra XML.
	private String buildCalendarQueryRequest() throws EncodingException {
		StringBuilder calendarQueryRequest = new StringBuilder();
		String davPrefix = getDavPrefix();
		String calDavPrefix = getCalDavPrefix();

		calendarQueryRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<" +
		calDavPrefix + "calendar-query" + super.getNamespaceAttrs() +">\r\n");

		writeOpenTag(calendarQueryRequest, davPrefix, "prop");

		// A null filter is replaced with an empty one, so the getters below can be read.
		if (reportFilter == null) {
			reportFilter = new Mailbox();
		}
		String start = reportFilter.getStart();
		String end = reportFilter.getEnd();
		String recurStart = reportFilter.getRecurStart();
		String recurEnd = reportFilter.getRecurEnd();
		String alarmStart = reportFilter.getAlarmStart();
		String alarmEnd = reportFilter.getAlarmEnd();

		// A free-busy filter (type 3) that returns data and has a range asks for
		// limit-freebusy-set inside calendar-data.
		if ((reportFilter.getFilterType() == 3) && (reportFilter.returnsData()) && (start.length() > 0 || end.length() > 0)) {
			writeOpenTag(calendarQueryRequest, calDavPrefix, "calendar-data");
			writeRange(calendarQueryRequest, calDavPrefix, "limit-freebusy-set", start, end );
			writeCloseTag(calendarQueryRequest, calDavPrefix, "calendar-data");
		}
		else if(recurStart.length() > 0 || recurEnd.length() > 0) {
			// A recurrence range needs returned data, otherwise this throws code 704;
			// expandRecurringEvents chooses between expand and limit-recurrence-set.
			if(!reportFilter.returnsData()) {
				throw new EncodingException(704, "The ReturnCalendarData field must be true when filtering by Recurrence dates.");
			}
			writeOpenTag(calendarQueryRequest, calDavPrefix, "calendar-data");
			writeRange(calendarQueryRequest, calDavPrefix, (expandRecurringEvents ? "expand" : "limit-recurrence-set") , recurStart, recurEnd);
			writeCloseTag(calendarQueryRequest, calDavPrefix, "calendar-data");
		}
		else {
			// Otherwise the query asks for the ETag, and for the calendar data only when the
			// filter returns data.
			writeValueElement(calendarQueryRequest, davPrefix, "getetag", "");
			if (reportFilter.returnsData()) {		
				writeValueElement(calendarQueryRequest, calDavPrefix, "calendar-data", "" );
			}
		}

		writeCloseTag(calendarQueryRequest, davPrefix, "prop");

		writeOpenTag(calendarQueryRequest, calDavPrefix, "filter");
		writeOpenTagAttrs(calendarQueryRequest, calDavPrefix, "comp-filter", "name=\"VCALENDAR\"");
		// Type 4 skips the inner comp-filter, so the ranges and property filters then sit directly
		// under VCALENDAR. Types 0 to 3 name VEVENT, VTODO, VJOURNAL or VFREEBUSY.
		if(reportFilter.getFilterType() != 4) {
			calendarQueryRequest.append("<" + calDavPrefix + "comp-filter name=\"");
			switch (reportFilter.getFilterType()) {
				case 0:
				calendarQueryRequest.append("VEVENT");
				break;
				case 1:
				calendarQueryRequest.append("VTODO");
				break;
				case 2:
				calendarQueryRequest.append("VJOURNAL");
				break;
				case 3:
				calendarQueryRequest.append("VFREEBUSY");
				break;
				default:
				break;
			}
			calendarQueryRequest.append("\">\r\n");
		}

		// writeRange writes nothing when both ends are empty, so a query without dates has no
		// time-range.
		writeRange(calendarQueryRequest, calDavPrefix, "time-range", start, end );

		// An alarm range adds a nested VALARM comp-filter with its own time-range.
		if(alarmStart.length() > 0 || alarmEnd.length() > 0) {
			writeOpenTagAttrs(calendarQueryRequest, calDavPrefix, "comp-filter", "name=\"VALARM\"");
			writeRange(calendarQueryRequest, calDavPrefix, "time-range", alarmStart, alarmEnd );
			writeCloseTag(calendarQueryRequest, calDavPrefix, "comp-filter");
		}

		if(reportFilter.getUid().length() > 0) {
			writeOpenTagAttrs(calendarQueryRequest, calDavPrefix, "prop-filter", "name=\"UID\"");
			writeValueElement(calendarQueryRequest, calDavPrefix, "text-match", reportFilter.getUid());
			writeCloseTag(calendarQueryRequest, calDavPrefix, "prop-filter");
		}

		if(reportFilter.getPropertyFilters().length() > 0) {
			// Sorting comes before reading names and values, which are parallel Vectors read by
			// the same index.
			reportFilter.sortProperties();
			for (int i = 0; i < reportFilter.names.size(); ++i) {
				String attributes = "name=\""+(String)reportFilter.names.elementAt(i)+"\"";
				String matchValue = (String)reportFilter.values.elementAt(i);
				// A non-empty value becomes a text-match child; an empty value gives a
				// self-closing prop-filter carrying only the name.
				if(matchValue.length() > 0 ) {
					writeOpenTagAttrs(calendarQueryRequest, calDavPrefix, "prop-filter", attributes);
					writeValueElement(calendarQueryRequest, calDavPrefix, "text-match", matchValue);
					writeCloseTag(calendarQueryRequest, calDavPrefix, "prop-filter");
				}
				else {
					writeElement(calendarQueryRequest, calDavPrefix, "prop-filter", "", attributes);
				}
			}
		}

		// Closed only when it was opened above, which keeps the tags balanced.
		if(reportFilter.getFilterType() != 4) {
			writeCloseTag(calendarQueryRequest, calDavPrefix, "comp-filter");
		}
		writeCloseTag(calendarQueryRequest, calDavPrefix, "comp-filter");
		writeCloseTag(calendarQueryRequest, calDavPrefix, "filter");

		// The extra XML is placed after the filter, still inside calendar-query.
		calendarQueryRequest.append(reportFilter.getExtraXml());

		writeCloseTag(calendarQueryRequest, calDavPrefix, "calendar-query");

		return calendarQueryRequest.toString();
	}

	// Scans namespaces for an entry whose getPrefix is the CalDAV namespace URI and whose getUri
	// is non-empty and not C. The last such entry supplies its getUri plus a colon; otherwise C:
	// is used.
	private String getCalDavPrefix() {
		String fallback = "C:";
		for(int i = 0; i < namespaces.size(); ++i) {
			XmlNamespace nb = (XmlNamespace)namespaces.get(i);
			if(nb.getPrefix().equals("urn:ietf:params:xml:ns:caldav") && (nb.getUri().length() > 0) && !nb.getUri().equals("C")) {
				fallback = ((XmlNamespace)namespaces.get(i)).getUri() + ":";
			}
		}
		return fallback;
	}

	// Same scan for the DAV namespace; when no entry qualifies, D: is used.
	@Override
	protected String getDavPrefix() {
		String fallback = "D:";
		for(int i = 0; i < namespaces.size(); ++i) {
			XmlNamespace nb = (XmlNamespace)namespaces.get(i);
			if(nb.getPrefix().equals("DAV:") && (nb.getUri().length() > 0) && !nb.getUri().equals("D")) {
				fallback = ((XmlNamespace)namespaces.get(i)).getUri() + ":";
			}
		}
		return fallback;
	}

	// Builds start and end attributes from whichever ends are non-empty. Start S with end E gives
	// start="S" end="E"; end E alone gives text with a leading space, which writeElement uses as
	// it is.
	private void writeRange(StringBuilder outBuffer, String prefix, String elem, String start, String end) 
		throws EncodingException
	{
		if(start.length() == 0 && end.length() == 0) {
			return;
		}
		String attributes = "";
		if(start.length() > 0 ) {
			attributes = "start=\"" + start + "\"";
		}
		if(end.length() > 0 ) {
			attributes = attributes + " end=\"" + end + "\"";
		}
		writeElement(outBuffer, prefix, elem, "", attributes);
	}

	// The body holds only a time-range from the filter; queryFreeBusy has already checked that the
	// start is set.
	private String buildFreeBusyRequest() throws EncodingException {
		StringBuilder freeBusyRequest = new StringBuilder();
		String calDavPrefix = getCalDavPrefix();

		freeBusyRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		freeBusyRequest.append("\r\n<" + 
			calDavPrefix + "free-busy-query" + super.getNamespaceAttrs() + ">\r\n");
		writeRange(freeBusyRequest, calDavPrefix, "time-range", reportFilter.getStart(), reportFilter.getEnd());
		writeCloseTag(freeBusyRequest, calDavPrefix, "free-busy-query");

		return freeBusyRequest.toString();
	}

	// Adds the DAV and CalDAV namespace entries when missing, matching on getPrefix; existing
	// entries are kept.
	@Override
	protected void ensureNamespaces() {
		boolean davFound = false;
		boolean caldavFound = false;
		int pos;
		for (pos=0; pos < namespaces.size(); ++pos) {
			XmlNamespace nb = (XmlNamespace)namespaces.get(pos);
			if ("DAV:".equals(nb.getPrefix()))
				davFound = true;
			if ("urn:ietf:params:xml:ns:caldav".equals(nb.getPrefix()))
				caldavFound = true;
		}
		if (!davFound) {
			namespaces.add(new XmlNamespace("DAV:", "D"));
		}
		if (!caldavFound) {
			namespaces.add(new XmlNamespace("urn:ietf:params:xml:ns:caldav", "C"));
		}

	}

	private String buildCalendarBody() throws EncodingException {
		return buildCalendar(false);
	}

	// includeMethod adds METHOD:REQUEST: put builds without it and export builds with it.
	private String buildCalendar(boolean includeMethod) 
		throws EncodingException 
	{
		StringBuilder outBuffer = new StringBuilder();

		writeCalendarHeader(outBuffer, includeMethod);
		writeComponent(outBuffer);
		writeCalendarFooter(outBuffer);

		return outBuffer.toString();
	}

	private void writeCalendarHeader(StringBuilder outBuffer, boolean includeMethod) {
		if(recurrence == null) {
			recurrence = new StringRecord();
		}
		// Setting the session content type to text/calendar is a side effect of building a header;
		// recurrence is recreated above when null so writeComponent can read it.
		super.setContentType("text/calendar");
		writeProperty(outBuffer, "BEGIN","VCALENDAR");
		writeProperty(outBuffer, "PRODID",getProductId());
		writeProperty(outBuffer, "VERSION",version);
		if (includeMethod) {
			writeProperty(outBuffer, "METHOD","REQUEST");
		}

		// The Session text is appended as it is, after VERSION and METHOD and before the
		// component.
		if(timeZone != null) {
			outBuffer.append(timeZone.toText());
		}
	}

	// Writes one component from the event fields. writePropertyAttrs skips lines with empty
	// values, but PRIORITY and SEQUENCE always appear.
	private void writeComponent(StringBuilder outBuffer) {
		String componentName = "VEVENT";

		switch(this.getEventType() ) {
			// default sits before case 0, so any other type falls through to VEVENT.
			default:
			case 0:
			componentName = "VEVENT";
			break;
			case 1:
			componentName = "VTODO";
			break;
			case 2:
			componentName = "VJOURNAL";
			break;
			// VFREEBUSY can be parsed but not built; this case throws code 222.
			case 3:
			throw new EncodingException(222, "You cannot Put VFREEBUSY events.");
		}

		writeProperty(outBuffer, "BEGIN", componentName);
		writeProperty(outBuffer, "UID", getUid());
		writeProperty(outBuffer, "DTSTAMP", getDtStamp());
		writeProperty(outBuffer, "DTSTART", getDtStart());
		writeMultiValue(outBuffer, "ATTENDEE", getAttendees());
		writeProperty(outBuffer, "CATEGORIES", getCategories());
		writeProperty(outBuffer, "CLASS", getClassification());
		writeProperty(outBuffer, "COMPLETED", getCompleted());
		writeProperty(outBuffer, "CREATED", getCreated());
		writeProperty(outBuffer, "DESCRIPTION", getDescription());
		writeProperty(outBuffer, "DURATION", getDuration());
		writeProperty(outBuffer, "DUE", getDue());
		writeProperty(outBuffer, "DTEND", getDtEnd());
		writeProperty(outBuffer, "LAST-MODIFIED", getLastModified());
		writeProperty(outBuffer, "LOCATION", getLocation());
		writeProperty(outBuffer, "ORGANIZER", getOrganizer());
		writeIntProperty(outBuffer, "PRIORITY", getPriority());
		writeProperty(outBuffer, "RDATE", recurrence.getFirst());
		// EXDATE values are paired by position with the attribute texts held in the recurrence's
		// sixth field.
		writeMultiValues(outBuffer, "EXDATE", recurrence.getSecond(), recurrence.getSixth());
		writeProperty(outBuffer, "EXRULE", recurrence.getThird());
		writeProperty(outBuffer, "RECURRENCE-ID", recurrence.getFourth());
		writeProperty(outBuffer, "RRULE", recurrence.getFifth());
		writeIntProperty(outBuffer,"SEQUENCE",getSequence());
		writeProperty(outBuffer, "STATUS", getStatus());
		writeProperty(outBuffer, "SUMMARY", getSummary());
		writeProperty(outBuffer, "TRANSP", getTransp());
		writeProperty(outBuffer, "URL", url);
		
		if(alarms == null) {
			alarms = new Vector();
		}
		if(customProperties == null) {
			customProperties = new Vector();
		}
		// Alarms come after the standard properties and before the custom properties, and each
		// alarm renders its own block.
		for(int idx=0; idx < alarms.size(); idx++) {
			Alarm currAlarm = (Alarm)alarms.elementAt(idx);
			outBuffer.append(currAlarm.toIcalString());
		}
		for (int i = 0; i < customProperties.size(); ++i ) {
			StringTriple property = (StringTriple)customProperties.elementAt(i);
			// The third string of each custom property is written as the attribute text after the
			// semicolon.
			writePropertyAttrs(outBuffer, property.getFirst(), property.getSecond(), property.getThird());
		}

		writeProperty(outBuffer, "END", componentName);
	}

	private void writeCalendarFooter(StringBuilder outBuffer) {
		writeProperty(outBuffer, "END", "VCALENDAR");
	}

	private void writeMultiValue(StringBuilder outBuffer, String name, String dictValues) {
		writeMultiValues(outBuffer, name, dictValues, "");
	}

	// Writes one property line per comma-separated value, pairing each with the matching comma-separated attribute entry.
	private void writeMultiValues(StringBuilder outBuffer, String optionKey, String dict, String countValues) {
		// Example: values a,b,c with attributes X,Y write NAME;X:a, NAME;Y:b and NAME:c, because
		// the attributes run out on the third value.
		if(dict != null && dict.length() > 0) {
			int pos;
			int attrPos;
			do {
				String value = "";
				String typeAttrValue = "";
				pos = dict.indexOf(",");
				// Only a comma past index 0 splits. With a leading comma, the whole remaining
				// text, comma included, becomes the last value.
				if(pos > 0) {
					value = dict.substring(0, pos);
					dict = dict.substring(pos + 1);
					attrPos = countValues.indexOf(",");
					if(attrPos >= 0) {
						typeAttrValue = countValues.substring(0, attrPos);
						countValues = countValues.substring(attrPos + 1);
					}
					else {
						typeAttrValue = countValues;
						countValues = "";
					}
				}
				else {
					value = dict;
					dict = "";
					typeAttrValue = countValues;
					countValues = "";
				}
				writePropertyAttrs(outBuffer, optionKey, value, typeAttrValue);
			}
			while(pos > 0);
		}
	}

	private void parseMultistatus() throws EncodingException {
		// An empty body reports code 701 through onSkip and returns. A root element without
		// multistatus in its name throws code 700.
		if (super.getResponseBytes().length == 0) {
			onSkip(701,"Calendar is empty.");
			return;
		}
		PathFormatter formatter = new PathFormatter();
		HtmlParser response = new HtmlParser(eventListener, new Object());
		response.setXml(StringCodec2.bytesToText(getResponseBytes()));
		response.setPath("/");
		if(response.getName().indexOf("multistatus") == -1) {
			throw new EncodingException(700, "Unrecognized response.");
		}

		int count = response.getChildCount();
		for (int i = 0; i < count; ++i) {
			// Fields are cleared per entry, so nothing from the previous entry carries over.
			resetAll();
			url = formatter.readValueAt(response,"/multistatus/[%i]/href", i);
			statusCode = formatter.readValueAt(response,"/multistatus/[%i]/propstat/status", i);
			setEtag(formatter.readValueAt(response,"/multistatus/[%i]/propstat/prop/getetag",i));
			// The local parser shadows the response field, hence this.response for the entry's
			// calendar data.
			this.response = formatter.readValueAt(response,"/multistatus/[%i]/propstat/prop/calendar-data", i);
			// When the propstat holds no status, the response-level status is used.
			if( statusCode.length() == 0 ) {
				statusCode = formatter.readValueAt(response,"/multistatus/[%i]/status", i);
			}
			// Entries with calendar data are parsed and reported per component; other entries are
			// reported once with empty data.
			if( this.response.length() > 0 ) {
				parseCalendar(this.response, 1);
			}
			else {
				notifyListener(this.getUrl(), this.getStatusCode(), this.getEtag(), this.response);
			}
			// Caches this entry's raw calendar data; empty data clears the cache.
			storeItem();
		}
	}

	// Loads one component at cursorPos into the fields. Recurrence, alarms and attendees are reset
	// first, but freeBusyPeriods is not, so periods from several components in one parse
	// accumulate. An unknown component name returns with the event type left at 0.
	private void parseComponent(HtmlParser response, String cursorPos) 
		throws EncodingException
	{
		PathFormatter formatter = new PathFormatter();
		recurrence = new StringRecord();
		alarms = new Vector();
		setAttendees("");
		
		if(freeBusyPeriods == null) {
			freeBusyPeriods = new Vector();
		}

		setEventType(0); 

		response.setPath(cursorPos);
		String compName = response.getName();
		
		if(compName.equalsIgnoreCase("VEVENT")) {
			setEventType(0); 
		}
		else if(compName.equalsIgnoreCase("VTODO")) {
			setEventType(1); 
		}
		else if(compName.equalsIgnoreCase("VJOURNAL")) {
			setEventType(2); 
		}
		else if(compName.equalsIgnoreCase("VFREEBUSY")) {
			setEventType(3); 
		}
		else {
			return;
		}
			
		// Each setter here empties calendarText, so callers cache only after parsing finishes.
		setPriority(formatter.parseInt(formatter.readPath(response, cursorPos, "/PRIORITY")));
		setSequence(formatter.parseInt(formatter.readPath(response, cursorPos, "/SEQUENCE")));
		setCategories(formatter.readPath(response, cursorPos, "/CATEGORIES"));
		setClassification(formatter.readPath(response, cursorPos, "/CLASS"));
		setCompleted(formatter.readPath(response, cursorPos, "/COMPLETED"));
		setCreated(formatter.readPath(response, cursorPos, "/CREATED"));
		setDescription(formatter.readPath(response, cursorPos, "/DESCRIPTION"));
		setDuration(formatter.readPath(response, cursorPos, "/DURATION"));
		setDue(formatter.readPath(response, cursorPos, "/DUE"));
		setDtEnd(formatter.readPath(response, cursorPos, "/DTEND"));
		setLastModified(formatter.readPath(response, cursorPos, "/LAST-MODIFIED"));
		setLocation(formatter.readPath(response, cursorPos, "/LOCATION"));
		setOrganizer(formatter.readPath(response, cursorPos, "/ORGANIZER"));
		recurrence.setFirst(formatter.readPath(response, cursorPos, "/RDATE"));
		recurrence.setThird(formatter.readPath(response, cursorPos, "/EXRULE"));
		recurrence.setFourth(formatter.readPath(response, cursorPos, "/RECURRENCE-ID"));
		recurrence.setFifth(formatter.readPath(response, cursorPos, "/RRULE"));
		setDtStart(formatter.readPath(response, cursorPos, "/DTSTART"));
		setStatus(formatter.readPath(response, cursorPos, "/STATUS"));
		setSummary(formatter.readPath(response, cursorPos, "/SUMMARY"));
		setDtStamp(formatter.readPath(response, cursorPos, "/DTSTAMP"));
		setTransp(formatter.readPath(response, cursorPos, "/TRANSP"));
		setUid(formatter.readPath(response, cursorPos, "/UID"));
		// URL is assigned directly; parseCalendar uses it for the notification when it is
		// non-empty.
		url = formatter.readPath(response, cursorPos, "/URL");
		String type;
		
		response.setPath(cursorPos);
		int childCount = response.getChildCount();
		// Children are addressed 1-based by [i] paths, and repeated lines such as VALARM,
		// FREEBUSY, ATTENDEE and EXDATE are collected here.
		for(int i=1;i<=childCount;++i) {
			response.setPath(cursorPos+"/["+i+"]");
			if(response.getName().equals("VALARM")){
				Alarm parsedAlarm = new Alarm();
				parsedAlarm.parseFrom(response, cursorPos+"/["+i+"]");
				alarms.addElement(parsedAlarm);
			}
			else if(response.getName().equals("FREEBUSY")){
				// Each period is stored as the FBTYPE attribute plus the period text, reported to
				// the listener, and the raw response is cached.
				String freeBusyVal = response.getText();
				String freeBusyType = response.getAttribute("FBTYPE");
				freeBusyPeriods.addElement(new Pair(freeBusyType, freeBusyVal));
				notifyListener(freeBusyType, freeBusyVal);
				storeItem();
				continue;
			}
			else if(response.getName().equals("ATTENDEE") && response.getText().length() > 0) {
				// Attendees are joined with commas: texts A and B give A,B, which writeMultiValue
				// later splits back into two ATTENDEE lines.
				if(attendees.length() > 0) {
					attendees = attendees + ",";
				}
				attendees = attendees + response.getText();			
			}
			else if(response.getName().equals("EXDATE") && response.getText().length() > 0) {
				// EXDATE texts are joined with commas into the recurrence's second field, in
				// document order.
				type = recurrence.getSecond();
				if(type != null && type.length() > 0) {
					type = type + ","; 
				}
				type = type + response.getText();
				recurrence.setSecond(type);
				continue;
			}
		}
	}

	private void loadCalendarText(String payload) throws EncodingException {
		parseCalendar(payload, 0);
	}

	// mode 0 loads the first component; mode 1 reports every component found.
	private void parseCalendar(String text, int mode) 
		throws EncodingException
	{
		// The text is rewritten as XML first, so HtmlParser and PathFormatter can read it by path.
		text = toXmlDocument(text);
		if (debugTrace) {
			onData(0, 0L, StringCodec2.textToBytes(text));
		}
		
		HtmlParser eventStore = new HtmlParser(eventListener, new Object());
		eventStore.setXml(text);
		// The time zone, PRODID and VERSION are read before any component, in both modes.
		timeZone.parse(eventStore);
		PathFormatter formatter = new PathFormatter();
		prodId = formatter.readValue(eventStore,"/VCALENDAR/PRODID");
		version = formatter.readValue(eventStore,"/VCALENDAR/VERSION");
		if (version.length() == 0) {
			version = "2.0";
		}
		if (mode == 0) {
			setEventType(0);
			String cursorPos = "";
			// Picks the first type present in the order VEVENT, VTODO, VJOURNAL, VFREEBUSY; with
			// none, only the header values are loaded.
			if(eventStore.hasPath("/VCALENDAR/VEVENT")) {
				cursorPos = "/VCALENDAR/VEVENT";
			}
			else if(eventStore.hasPath("/VCALENDAR/VTODO")) {
				cursorPos = "/VCALENDAR/VTODO";
			}
			else if(eventStore.hasPath("/VCALENDAR/VJOURNAL")) {
				cursorPos = "/VCALENDAR/VJOURNAL";
			}
			else if(eventStore.hasPath("/VCALENDAR/VFREEBUSY")) {
				cursorPos = "/VCALENDAR/VFREEBUSY";
			} else {
				return;
			}
			parseComponent(eventStore, cursorPos);
			return;
		} else if (mode == 1) {
			// readETag replaces etag with the response's ETag header, or with empty. The earlier
			// value, such as a multistatus entry's, is kept locally as the fallback for the
			// notification.
			String previousEtag = getEtag();
			readETag();
			// Status, URL context and text are fixed before the loop, because parseComponent and
			// its setters change the fields.
			String status = getStatusCode().length()>0 ? getStatusCode() : getResponseLine();
			String etag = getEtag().length() > 0 ? getEtag() : previousEtag;
			String response = this.response;
			String context = url.length() > 0 ? url : super.getUrl();

			eventStore.setPath("/VCALENDAR");
			int counter = eventStore.getChildCount();

			// Each component child is parsed and reported in turn, and the fields end up holding
			// the last one.
			for (int i=1;i <= counter;++i) {
				String pathName = "/VCALENDAR/[" + i + "]";
				eventStore.setPath(pathName);
				String compName = eventStore.getName();
				if(compName.equalsIgnoreCase("VEVENT") || compName.equalsIgnoreCase("VTODO") || compName.equalsIgnoreCase("VJOURNAL") || compName.equalsIgnoreCase("VFREEBUSY")) {
					if(debugTrace ) {
						response = eventStore.getCurrentPath();
					}
					parseComponent(eventStore, pathName);
					// parseComponent sets url from the component's URL property, so that property
					// wins when present.
					notifyListener(url.length() > 0 ? url : context, status, etag, response);
					storeItem();
				}
				else {
					continue;
				}
			}
		}
	}

	// Converts iCalendar text into an XML document with one element per component and property.
	private String toXmlDocument(String payload) 
		throws EncodingException
	{
		StringBuilder xmlBuffer;
		xmlBuffer = new StringBuilder();
		Vector contentLines = new Vector();
		StringBuffer sResult = new StringBuffer();
		// Normalises line ends to CRLF: a lone LF gets a CR before it (except at index 0), and a
		// lone CR gets an LF after it. For A LF B CR C the result is A CRLF B CRLF C.
		for (int i = 0; i < payload.length(); ++i) {
			if (i > 0 && payload.charAt(i) == '\n' && payload.charAt(i - 1) != '\r') {
				sResult.append('\r');
			}
			sResult.append(payload.charAt(i));
			if (payload.charAt(i) == '\r' && (i == payload.length() - 1 || payload.charAt(i + 1) != '\n')) {
				sResult.append('\n');
			}
		}

		payload = sResult.toString();
		ContentLines.split(contentLines, payload);
		
		for (int i = 0; i < contentLines.size(); ++i ) {
			NameValuePair5 nvp = (NameValuePair5)contentLines.elementAt(i);
			// BEGIN and END lines become opening and closing tags named by their value, so the
			// nesting follows the iCalendar structure.
			if (nvp.nameEquals("BEGIN")) {
				xmlBuffer.append("<" + nvp.getValue() + ">\r\n");
				continue;
			}
			else if (nvp.nameEquals("END")) {
				xmlBuffer.append("</" + nvp.getValue() + ">\r\n");
				continue;
			}
			// Parameters after the first semicolon become attribute text: DTSTART;TZID=X gives the
			// tag DTSTART with TZID=X.
			StringTokenizer tk = new StringTokenizer(nvp.getName(), ";");
			String elemName = tk.nextToken();
			String elemAttrs = "";
			while (tk.hasMoreTokens()) {
				elemAttrs += " " + tk.nextToken();
			}
			xmlBuffer.append("<" + elemName + elemAttrs + ">");
			String eVal = nvp.getValue();
			// Folded continuations, CRLF followed by a space, are joined before escaping.
			eVal = eVal.replaceAll("\r\n ", "");
			eVal = escapeXml(eVal);
			xmlBuffer.append(eVal);
			xmlBuffer.append("</" + elemName + ">\r\n");
		}
		return xmlBuffer.toString();
	}

	private void readETag() 
		throws EncodingException
	{
		// The ETag becomes empty when the header is absent, so a stale value never survives a
		// response.
		NameValuePair5 etag = HeaderUtil.findHeader(responseHeaders, "ETag");
		if (etag == null) {
			setEtag("");
		} else {
			setEtag(etag.getValue());
		}
	}

	// Remembers the calendar text together with snapshots of the parts it was built from.
	private void setCache(String text) {
		// Null or empty text clears the cache instead of being stored.
		if (text == null || text.length() == 0)
		{
			clearCache();
			return;
		}
		this.calendarText = text;
		savedAlarms = new Vector();
		savedFreeBusyPeriods = new Vector();
		savedCustomProperties = new Vector();

		// Copies are made with copyOf, so later edits to the live Vectors show up as differences
		// in isCacheValid.
		for (int i = 0; alarms != null && i < alarms.size(); ++i)
			savedAlarms.addElement(Alarm.copyOf(alarms.get(i)));
		for (int i = 0; freeBusyPeriods != null && i < freeBusyPeriods.size(); ++i)
			savedFreeBusyPeriods.addElement(Pair.copyOf(freeBusyPeriods.get(i)));
		for (int i = 0; customProperties != null && i < customProperties.size(); ++i)
			savedCustomProperties.addElement(StringTriple.copyOf(customProperties.get(i)));

		savedTimeZone = Session.copyOf(timeZone);
		savedRecurrence = StringRecord.copyOf(recurrence);
	}

	public void clearCache() {
		// Empties the text and drops all snapshots; isCacheValid then reports false.
		calendarText = "";
		savedAlarms = null;
		savedFreeBusyPeriods = null;
		savedCustomProperties = null;
		savedTimeZone = null;
		savedRecurrence = null;
	}

	// The cached calendar text is valid only while none of its snapshotted parts has changed.
	private boolean isCacheValid() {
		// Each failing check clears the cache as a side effect, so once false it stays false until
		// setCache is called again.
		if (calendarText == null || calendarText.length() <= 0)
		{
			clearCache();
			return false;
		}

		Vector curr = alarms, 
		comp = savedAlarms;
		// Null on either side counts as an empty list, so a null live Vector matches an empty
		// snapshot.
		if (curr == null) {
			curr = new Vector();
		}
		if (comp == null) {
			comp = new Vector();
		}
		if (curr.size() != comp.size())
		{
			clearCache();
			return false;
		}
		for (int i = 0; i < curr.size(); ++i)
		{
			if (!Alarm.isEqual(curr.get(i), comp.get(i)))
			{
				clearCache();
				return false;
			}
		}
		curr = freeBusyPeriods;
		comp = savedFreeBusyPeriods;
		if (curr == null) {
			curr = new Vector();
		}
		if (comp == null) {
			comp = new Vector();
		}
		if (curr.size() != comp.size())
		{
			clearCache();
			return false;
		}
		for (int i = 0; i < curr.size(); ++i)
		{
			if (!Pair.equalPairs(curr.get(i), comp.get(i)))
			{
				clearCache();
				return false;
			}
		}

		curr = customProperties;
		comp = savedCustomProperties;
		if (curr == null) {
			curr = new Vector();
		}
		if (comp == null) {
			comp = new Vector();
		}
		if (curr.size() != comp.size())
		{
			clearCache();
			return false;
		}
		for (int i = 0; i < curr.size(); ++i)
		{
			if (!StringTriple.valuesEqual(curr.get(i), comp.get(i)))
			{
				clearCache();
				return false;
			}
		}

		// The time zone and recurrence are compared by value against their snapshots.
		if (!Session.valuesEqual(timeZone, savedTimeZone))
		{
			clearCache();
			return false;
		}

		if (!StringRecord.valuesEqual(recurrence, savedRecurrence))
		{
			clearCache();
			return false;
		}

		return true;
	}

	private String escapeXml(String str) 
	{
		// Escapes the five XML-special characters and passes every other character through; A & B
		// becomes A &amp; B.
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < str.length(); ++i)
		{
			char ch = str.charAt(i);
			switch (ch)
			{
				case '\'':
					result.append("&apos;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				default:
					result.append(ch);
					break;
			}
		}
		return result.toString();
	}

	static void writeOpenTag(StringBuilder stringBuffer, String prefix, String elemName) {
		writeOpenTagAttrs(stringBuffer, prefix, elemName, "");
	}

	static void writeOpenTagAttrs(StringBuilder stringBuffer, String prefix, String elemName, String elemAttrs) {
		stringBuffer.append("<" + prefix + elemName);
		if (elemAttrs.length() > 0)
		{
			// A space is added before the attributes unless the text already starts with one.
			if (elemAttrs.charAt(0) != ' ')
			{
				stringBuffer.append(' ');
			}
			stringBuffer.append(elemAttrs);
		}
		stringBuffer.append(">\r\n");
	}

	static void writeCloseTag(StringBuilder stringBuffer, String prefix, String elemName) {
		stringBuffer.append("</" + prefix + elemName + ">\r\n");
	}

	static void writeIntElement(StringBuilder stringBuffer, String prefix, String elemName, int elemContent) {
		writeIntElementAttrs(stringBuffer, prefix, elemName, elemContent, "");
	}

	static void writeIntElementAttrs(StringBuilder stringBuffer, String prefix, String elemName, int elemContent, String elemAttrs) {
		String elemValue = elemContent+"";
		writeElement(stringBuffer, prefix, elemName, elemValue, elemAttrs);
	}

	static void writeValueElement(StringBuilder stringBuffer, String prefix, String elemName, String elemValue) {
		 writeElement(stringBuffer, prefix, elemName, elemValue, "");
	}

	static void writeElement(StringBuilder stringBuffer, String prefix, String elemName, String elemContent, String elemAttrs) {
		stringBuffer.append("<" + prefix + elemName);
		if (elemAttrs.length() > 0)
		{
			if (elemAttrs.charAt(0) != ' ')
			{
				stringBuffer.append(' ');
			}
			stringBuffer.append(elemAttrs);
		}

		// Empty or null content yields a self-closing element; otherwise the content is written as
		// given, with no escaping here.
		if (elemContent == null || elemContent.length() == 0) {
			stringBuffer.append("/>\r\n");
		} else {
			stringBuffer.append(">" + elemContent + "</" + prefix + elemName + ">\r\n");
		}
	}

	static void writeIntProperty(StringBuilder workBuffer, String propName, int propValue) {
		writeIntPropertyAttrs(workBuffer, propName, propValue, "");
	}

	static void writeIntPropertyAttrs(StringBuilder workBuffer, String propName, int propValue, String propAttrs) {
		// The int is written as decimal text, so 0 still produces a line.
		String strValue = propValue+"";
		writePropertyAttrs(workBuffer, propName, strValue, propAttrs);
	}

	static void writeProperty(StringBuilder workBuffer, String propName, String propValue) {
		writePropertyAttrs(workBuffer, propName, propValue, "");
	}

	static void writePropertyAttrs(StringBuilder workBuffer, String propName, String propValue, String propAttrs) {
		// Writes NAME;ATTRS:VALUE followed by CRLF, or nothing when the value is null or empty;
		// SUMMARY with value Lunch gives SUMMARY:Lunch.
		if (propValue != null && propValue.length() > 0) {
			workBuffer.append(propName);
			if (propAttrs.length() > 0)
			{
				workBuffer.append(";" + propAttrs);
			}
			workBuffer.append(":" + propValue + "\r\n");
		}
	}

	@Override
	protected String getConfigValue(ConfigEntry entry) 
	throws EncodingException {
		// Named config values: most read the field when the entry has no value, and set it and
		// return an empty string when it has one. Unknown names go to DavSession.
		if( entry.matchesName("FullRequest") ) {
			// Request body text followed by the request header text.
			return StringCodec2.bytesToText(requestBody) + StringCodec2.bytesToText(requestHeader.getBytes());
		}
		if( entry.matchesName("FullResponse") ) {
			// Response line, headers and body, joined with CRLFs.
			return super.getResponseLine() + "\r\n" + super.getResponseHeaders() + "\r\n" + StringCodec2.bytesToText(super.getResponseBytes());
		}
		if( entry.matchesName("Version") ) {
			if( entry.isValueless() ) {
				return version;
			}
			version = entry.getValue();
			return "";
		}
		if( entry.matchesName("ServerVersion") ) {
			if( entry.isValueless() ) {
				return serverVersion;
			}
			serverVersion = entry.getValue();
			return "";
		}
		if( entry.matchesName("ProductId") ) {
			if( entry.isValueless() ) {
				return productId;
			}
			productId = entry.getValue();
			return "";
		}
		if( entry.matchesName("ServerProductId") ) {
			if( entry.isValueless() ) {
				return prodId;
			}
			prodId = entry.getValue();
			return "";
		}
		if( entry.matchesName("DebugTrace") ) {
			if( entry.isValueless() ) {
				// Reported as the text True or False.
				return debugTrace ? "True" : "False";
			}
			debugTrace = entry.getBoolean();
			return "";
		}
		if( entry.matchesName("AuthScheme") ) {
			if (entry.isValueless()) {
				return "" + super.getAuthScheme();
			}
			// The scheme is read and written through DavSession as an int.
			super.setAuthScheme(entry.getInt());
			return "";
		}
		if( entry.matchesName("ExpandRecurringEvents") ) {
			if (entry.isValueless()) {
				return expandRecurringEvents ? "True" : "False";
			}
			expandRecurringEvents = entry.getBoolean();
			return "";
		}
		if( entry.matchesName("DueDate") ) {
			if (entry.isValueless()) {
				return getDue();
			}
			setDue(entry.getValue());
			return "";
		}
		// These three build a multi-event calendar in calendarWriter. StartCalendar clears it and
		// writes the header, each BuildEvent appends the current fields as one component, and
		// EndCalendar appends the footer and returns the text; called with a value, they do
		// nothing.
		if( entry.matchesName("StartCalendar") ) {
			if(entry.isValueless()) {
				calendarWriter.setLength(0);
				writeCalendarHeader(calendarWriter, false);
			}
			return "";
		}
		if( entry.matchesName("BuildEvent") ) {
			if(entry.isValueless()) {
				writeComponent(calendarWriter);
			}
			return "";
		}
		if( entry.matchesName("EndCalendar") ) {
			if(entry.isValueless()) {
				writeCalendarFooter(calendarWriter);
				return calendarWriter.toString();
			}
			return "";
		}
		// Reads or sets the recurrence's sixth field, the attribute texts paired with the EXDATE
		// values.
		if (entry.matchesName("RecurrenceExceptionDatesAttrs")) {
			if(entry.isValueless()) {
				return recurrence.getSixth();
			}
			recurrence.setSixth(entry.getValue());
			return "";
		}
		return super.getConfigValue(entry);
	}

}
