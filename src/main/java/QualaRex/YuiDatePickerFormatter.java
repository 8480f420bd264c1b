/*
 * Renders a date-picker widget as one string of HTML and script, driven by a positional parameter
 * list whose layout `getInfo` describes. `format` reads the parameters in order: id, label, start
 * date, callback and image path. It checks the id and callback against character patterns and
 * normalizes the start date. It then builds CSS, JavaScript and markup that all share element
 * names made by prefixing the id, so the pieces find each other in the page. The stylesheet and
 * script tags from `ScriptTagBuilder` come first in the output, followed by the widget HTML.
 */
package QualaRex;

public class YuiDatePickerFormatter extends Object implements Formatter {

	public YuiDatePickerFormatter() {
	}

	public String getInfo() {
		return "<rsb:info "
			+ "title='[rss:attr | yuidatepicker(id[, label][, startdate][, callback][, imgpath])]' "
			+ "desc='Creates a date picker UI element.'>"
			+ "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
			+ "<input name='id' desc='Unique Id for date picker element.' required='true' default=''/>"
			+ "<input name='label' desc='If specified, sets the label of the date picker element.' default=''/>"
			+ "<input name='startdate' desc='If specified, sets the the initial date value.' default=''/>"
			+ "<input name='callback' desc='The name of the JavaScript function to call after date is selected.' default=''/>"
			+ "<input name='imgpath' desc='The image path of the date picker.' default='.'/>"
			+ "<output desc='YUI date picker UI element.'/>"
			+ "</rsb:info>";
	}

	/**
	 * Builds the output in one pass, reading each element of `saParam` only when the array is long
	 * enough to hold it, so trailing parameters may be omitted. The `saName` argument is not read.
	 */
	public String format(String[] saName, String[] saParam) 
		throws FunctionException {

		// These starting values match the defaults advertised in `getInfo`, so an omitted or empty
		// parameter behaves as documented.
		String id = "";
		String label = "";
		String startDate = "";
		String callback = "";
		String imgPath = ".";
		Object params = null;

		// At least 1 parameter is required
		if (saParam.length < 1) {
			// Only the array length is checked here, so an empty string in the first slot still
			// passes this test.
			throw new FunctionException(StringUtil.getClassName(this),
				"YuiDatePicker Formatter requires an Id parameter.");
		}

		if (saParam.length > 0)
			id = saParam[0];

		// The id is spliced into JavaScript variable names, CSS selectors and element ids, so only
		// letters, digits, underscore and dollar are allowed. The pattern uses `*`, so an empty id
		// also matches.
		if (id != null && !id.matches("[A-Za-z0-9_$]*")) {
			throw new FunctionException(StringUtil.getClassName(this),
				"YuiDatePicker Id parameter contains invalid characters.");
		}

		// Label, start date and callback each keep their default when their slot holds null or an
		// empty string.
		if (saParam.length > 1)
			if (!StringUtil.isNullOrEmpty(saParam[1]))
				label = saParam[1];

		if (saParam.length > 2)
			if (!StringUtil.isNullOrEmpty(saParam[2])) {
           		startDate = saParam[2];

           		try {
           		   // Normalizes whatever `parseDateFlexible` accepts into zero-padded
           		   // month/day/year. For example, a parsed date with month 3 and day 5 becomes
           		   // "03/05/" followed by the four-digit year.
           		   startDate = StringUtil.formatDate2(StringUtil.parseDateFlexible(startDate), "MM/dd/yyyy");
                } catch (Exception e) {
              		// If parsing or formatting throws, the assignment above never completes, so
              		// the message quotes the caller's raw text.
              		throw new FunctionException(StringUtil.getClassName(this),
					   "YuiDatePicker date parameter is incorrect " + startDate);
           		}
			}

		if (saParam.length > 3)
			if (!StringUtil.isNullOrEmpty(saParam[3]))
				callback = saParam[3];

		// The pattern also allows dots, so a dotted function path is accepted. The callback is
		// later written as `callback + "();"`, and an empty callback passes and emits nothing.
		if (!callback.matches("[A-Za-z0-9_$.]*")) {
			throw new FunctionException(StringUtil.getClassName(this),
				"YuiDatePicker callback parameter contains invalid characters.");
		}

		// Unlike the other slots, the image path has no emptiness check. The default "." gives
		// "./calendar.png", while an empty value gives "/calendar.png".
		if (saParam.length > 4)
			imgPath = saParam[4];

		// Set up our images
		String calendarImage = imgPath + "/calendar.png";

		// Load the necessary styles
		String scriptTags = ScriptTagBuilder.buildScriptTags("/build/fonts/fonts-min.css,"
				+ "/build/button/assets/skins/sam/button.css,"
				+ "/build/container/assets/skins/sam/container.css,"
				+ "/build/calendar/assets/skins/sam/calendar.css", "css");

		// Now load the YUI scripts
		scriptTags += ScriptTagBuilder.buildScriptTags("/build/yahoo-dom-event/yahoo-dom-event.js,"
			+ "/build/dragdrop/dragdrop-min.js," + "/build/element/element-min.js,"
			+ "/build/button/button-min.js," + "/build/container/container-min.js,"
			+ "/build/calendar/calendar-min.js", "javascript");

		// jQuery...
		scriptTags += ScriptTagBuilder.buildScriptTags("jquery", "jquery");

		// Load the clearBody script
		scriptTags += ScriptTagBuilder.buildScriptTags("clearBody", "clearBody");

		// Construct the HTML widget
		StringBuffer html = new StringBuffer();
		// Every widget-specific rule is prefixed with the id, so several pickers on one page get
		// separate styles. For example, id "dp1" yields selectors such as "#dp1container .bd". The
		// `.datefield` rules are shared by all pickers.
		html.append("<style type='text/css'>\r\n");
		html.append("/* Clear calendar's float, using dialog inbuilt form element */\r\n");
		html.append("#" + id + "container .bd form {\r\n");
		html.append("  clear:left;\r\n");
		html.append("}\r\n");
		html.append("/* Have calendar squeeze upto bd bounding box */\r\n");
		html.append("#" + id + "container .bd {\r\n");
		html.append("    padding:0;\r\n");
		html.append("}");
		html.append("#" + id + "container .hd {\r\n");
		html.append("    text-align:left;\r\n");
		html.append("}\r\n");
		html.append("/* Center buttons in the footer */\r\n");
		html.append("#" + id + "container .ft .button-group {\r\n");
		html.append("    text-align:center;\r\n");
		html.append("}\r\n");
		html.append("/* Prevent border-collapse:collapse from bleeding through in IE6, IE7 */\r\n");
		html.append("#" + id + "container_c.yui-overlay-hidden table {\r\n");
		html.append("    *display:none;\r\n");
		html.append("}\r\n");
		html.append("/* Remove calendar's border and set padding in ems instead of px, so we can specify an width in ems for the container */\r\n");
		html.append("#" + id + "cal {\r\n");
		html.append("    border:none;\r\n");
		html.append("    padding:1em;\r\n");
		html.append("}\r\n");
		html.append("/* Datefield look/feel */\r\n");
		html.append(".datefield {\r\n");
		html.append("    position:relative;\r\n");
		html.append("    left:10px;\r\n");
		html.append("    white-space:nowrap;\r\n");
		html.append("    padding:5px;\r\n");
		html.append("}\r\n");
		html.append(".datefield input,\r\n");
		html.append(".datefield button,\r\n");
		html.append(".datefield label  {\r\n");
		html.append("    vertical-align:middle;\r\n");
		html.append("}\r\n");
		html.append(".datefield label  {\r\n");
		html.append("    font-weight:bold;\r\n");
		html.append("}\r\n");
		html.append(".datefield button  {\r\n");
		html.append("    padding:0 5px 0 5px;\r\n");
		html.append("    margin-left:2px;\r\n");
		html.append("}\r\n");
		html.append(".datefield button img {\r\n");
		html.append("    padding:0;\r\n");
		html.append("    margin:0;\r\n");
		html.append("    vertical-align:middle;\r\n");
		html.append("}\r\n");
		html.append("</style>\r\n");

		html.append("<script type='text/javascript'>\r\n");
		// Emits a page-level state variable per picker. It starts as 'set' when a start date was
		// given and is switched to 'set' again whenever a date is selected.
		if (startDate != "" && startDate != null) {
		   html.append("var " + id + "State = 'set';\r\n");
        } else {
		   html.append("var " + id + "State = 'unset';\r\n");
        }

		// Everything runs after the DOM is ready because the show button, id + "show", is emitted
		// further down this same output.
		html.append("YAHOO.util.Event.onDOMReady(function(){\r\n");
		html.append("    var Event = YAHOO.util.Event,\r\n");
		html.append("        Dom = YAHOO.util.Dom,\r\n");
		html.append("        " + id + "dialog,\r\n");
		html.append("        " + id + "calendar;\r\n");
		html.append("    var " + id + "showBtn = Dom.get('" + id + "show');\r\n");
		// Both dialog and calendar are created on the first click only. Later clicks skip both `if
		// (!...)` blocks and just re-page and show the dialog.
		html.append("    Event.on(" + id + "showBtn, 'click', function() {\r\n");
		html.append("       // Lazy Dialog Creation - Wait to create the Dialog, and setup document click listeners, until the first time the button is clicked.\r\n");
		html.append("       if (!" + id + "dialog) {\r\n");
		html.append("           // Hide Calendar if we click anywhere in the document other than the calendar\r\n");
		// Registered once together with the dialog. Any document click outside both the dialog
		// element and the show button hides the dialog.
		html.append("           Event.on(document, 'click', function(e) {\r\n");
		html.append("               var " + id + "el = Event.getTarget(e);\r\n");
		html.append("               var "
					+ id
					+ "dialogEl = "
					+ id
					+ "dialog.element;\r\n");
		html.append("               if ("
					+ id
					+ "el != "
					+ id
					+ "dialogEl && !Dom.isAncestor("
					+ id
					+ "dialogEl, " + id + "el) && " + id
					+ "el != "
					+ id
					+ "showBtn && !Dom.isAncestor("
					+ id
					+ "showBtn, "
					+ id
					+ "el)) {\r\n");
		html.append("                   " + id + "dialog.hide();\r\n");
		html.append("               }\r\n");
		html.append("           });\r\n");
		// Reset pages the calendar to the first selected date, or to today when nothing is
		// selected, and then re-renders it.
		html.append("           function "
					+ id
					+ "resetHandler() {\r\n");
		html.append("               // Reset the current calendar page to the select date, or\r\n");
		html.append("               // to today if nothing is selected.\r\n");
		html.append("               var "
					+ id
					+ "selDates = "
					+ id
					+ "calendar.getSelectedDates();\r\n");
		html.append("               var "
					+ id
					+ "resetDate;\r\n");

		html.append("               if ("
					+ id
					+ "selDates.length > 0) {\r\n");
		html.append("                   "
					+ id
					+ "resetDate = "
					+ id
					+ "selDates[0];\r\n");
		html.append("               } else {\r\n");
		html.append("                   "
					+ id
					+ "resetDate = "
					+ id
					+ "calendar.today;\r\n");
		html.append("               }\r\n");

		html.append("              " + id + "calendar.cfg.setProperty('pagedate', "
					+ id
					+ "resetDate);\r\n");
		html.append("              " + id
					+ "calendar.render();\r\n");
		html.append("           }\r\n");
		html.append("            function "
					+ id
					+ "closeHandler() {\r\n");
		html.append("                " + id
					+ "dialog.hide();\r\n");
		html.append("            }\r\n");
		// The context setting anchors the dialog's top-left corner to the bottom-left corner of
		// the show button.
		html.append("            "
					+ id
					+ "dialog = new YAHOO.widget.Dialog('"
					+ id
					+ "container', {\r\n");
		html.append("                    visible:false,\r\n");
		html.append("                    context:['" + id + "show', 'tl', 'bl'],\r\n");
		html.append("                    buttons:[ {text:'Reset', handler: "
					+ id
					+ "resetHandler, isDefault:true}, {text:'Close', handler: "
					+ id
					+ "closeHandler}],\r\n");
		html.append("                    draggable:false,\r\n");
		html.append("                    close:true\r\n");
		html.append("                });\r\n");
		html.append(id + "dialog.setHeader('Pick A Date');\r\n");
		// The body contains the div id + "cal". The dialog is rendered into the document before
		// the calendar is built, so the calendar constructor below can find that div.
		html.append(id + "dialog.setBody('<div id=\"" + id + "cal\"></div>');\r\n");
		html.append(id + "dialog.render(document.body);\r\n");

		// Under Internet Explorer, showing the dialog fires changeContent so the dialog resizes to
		// the calendar table.
		html.append("                "
					+ id
					+ "dialog.showEvent.subscribe(function() {\r\n");
		html.append("                    if (YAHOO.env.ua.ie) {\r\n");
		html.append("                        // Since we're hiding the table using yui-overlay-hidden, we\r\n");
		html.append("                        // want to let the dialog know that the content size has changed, when\r\n");
		html.append("                        // shown\r\n");
		html.append("                        "
					+ id
					+ "dialog.fireEvent('changeContent');\r\n");
		html.append("                    }\r\n");
		html.append("                });\r\n");
		html.append("            }\r\n");

		html.append("            // Lazy Calendar Creation - Wait to create the Calendar until the first time the button is clicked.\r\n");
		html.append("            if (!" + id + "calendar) {\r\n");
		// Builds the calendar inside the dialog body with its own iframe off. The hide_blank_weeks
		// option makes the calendar's height vary from month to month.
		html.append("                "
					+ id
					+ "calendar = new YAHOO.widget.Calendar('"
					+ id
					+ "cal', {\r\n");
		html.append("                    iframe:false,          // Turn iframe off, since container has iframe support.\r\n");
		html.append("                    hide_blank_weeks:true  // Enable, to demonstrate how we handle changing height, using changeContent\r\n");
		html.append("                });\r\n");
		html.append("                " + id + "calendar.render();\r\n");

		html.append("                "
					+ id
					+ "calendar.selectEvent.subscribe(function(p_sType, p_aArgs) {\r\n");
		html.append("                    "
					+ id
					+ "State = 'set';\r\n");
		html.append("                        var aDate, nMonth, nDay, nYear;\r\n");
		html.append("                        if (p_aArgs) {\r\n");
		// The selection arrives as [year, month, day] numbers. It is written to the text input
		// without zero padding, so month 3 day 5 becomes "3/5/" followed by the year. This differs
		// from the padded form used for the start date.
		html.append("                            aDate = p_aArgs[0][0];\r\n");
		html.append("                            nMonth = aDate[1];\r\n");
		html.append("                            nDay = aDate[2];\r\n");
		html.append("                            nYear = aDate[0];\r\n");
		html.append("                            //tButton.set('label', (nMonth + '/' + nDay + '/' + nYear));\r\n");
		html.append("                            // Sync the Calendar instance's selected date with the date form fields\r\n");
		html.append("                           // Dom.get('"
					+ id
					+ "date').value = nMonth + '/' + nDay + '/' + nYear;\r\n");
		// Uses the jQuery `$` function, which relies on the jquery tag emitted earlier in
		// `scriptTags`.
		html.append("                            $('#" + id + "date').val(nMonth + '/' + nDay + '/' + nYear);\r\n");
		html.append("                            "
					+ id
					+ "State = 'set';\r\n");
		html.append("                        }\r\n");
		html.append("                    " + id
					+ "dialog.hide();\r\n");

		// Now add in the callback
		if (!StringUtil.isNullOrEmpty(callback))
			html.append(callback + "();\r\n");

		html.append("                });\r\n");

		// Each calendar render tells the dialog its content changed, because hidden blank weeks
		// alter the calendar's height.
		html.append("                "
					+ id
					+ "calendar.renderEvent.subscribe(function() {\r\n");
		html.append("                    // Tell Dialog it's contents have changed, which allows\r\n");
		html.append("                    // container to redraw the underlay (for IE6/Safari2)\r\n");
		html.append("                    "
					+ id
					+ "dialog.fireEvent('changeContent');\r\n");
		html.append("                });\r\n");
		html.append("            }\r\n");
		// On every click, the calendar is paged to the current selection before the dialog is
		// shown, so reopening it shows the chosen month.
		html.append("            var "
					+ id
					+ "seldate = "
					+ id
					+ "calendar.getSelectedDates();\r\n");
		html.append("            if ("
					+ id
					+ "seldate.length > 0) {\r\n");
		html.append("                // Set the pagedate to show the selected date if it exists\r\n");
		html.append("                " + id + "calendar.cfg.setProperty('pagedate', "
					+ id
					+ "seldate[0]);\r\n");
		html.append("                " + id
					+ "calendar.render();\r\n");
		html.append("            }\r\n");
		html.append("            " + id
					+ "dialog.show();\r\n");
		html.append("        });\r\n");
		html.append("    });\r\n");
		html.append("</script>\r\n");
		html.append("<div class='" + id + "box'>\r\n");
		html.append("   <div class='datefield'>\r\n");
		// The label is escaped for XML. The input id, id + "date", is the field the select handler
		// writes to, and it is prefilled with the normalized start date.
		html.append("      <label for='" + id + "date'>" + StringUtils.escapeXml(label) + " </label><input type='text' id='"
					+ id
					+ "date' name='"
					+ id
					+ "date' value='"
					+ startDate + "' />\r\n");
		// The button id, id + "show", is the element the script looks up and attaches the click
		// handler to.
		html.append("\t\t\t\t\t\t<button class='" + id + "button' type='button' id='"
					+ id
					+ "show' title='Show Calendar'>\r\n");
			// The image path is escaped before it is placed in the src attribute.
			html.append("\t\t\t\t\t\t\t<img src='" + StringUtils.escapeXml(calendarImage)
					+ "' width='25' height='19' alt='Calendar' >\r\n");
			html.append("\t\t\t\t\t\t</button>\r\n");
		html.append("   </div>\r\n");
		html.append("</div>\r\n");

		// Returns the stylesheet and script tags first, so the libraries are referenced before the
		// inline script that uses them.
		return scriptTags + html.toString();
	}

}
