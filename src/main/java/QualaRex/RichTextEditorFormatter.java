/*
 * Produces one HTML fragment for a YUI rich text editor: style and script includes, a CSS block, a
 * textarea holding the starting content, and an inline script that builds and renders the editor.
 * execute reads up to eight positional arguments, cleans each with the helper that fits where it
 * lands (a script identifier, a quoted script string, HTML text or a CSS url), and joins
 * everything in one fixed order. getInfo only describes those arguments and is not read by
 * execute. The editor id runs through the CSS, markup and script, tying the textarea, the hidden
 * class and the HTML code button together.
 */
package QualaRex;

/**
 * Builds a YahooUI rich text editor element.
 */
public class RichTextEditorFormatter implements Function {
	
	/**
	 * Returns a description of the function.
	 * 
	 * @return The description of the functions.
	 */
	public String getInfo() {
		// The inputs are listed in the same order as the positions execute reads from args;
		// execute keeps its own defaults, so height falls back to 300px there, not the 300 shown
		// here.
		return "<rsb:info title='[rss:attr | yuirte([id][, type][, content]" +
			"[, height][, width][, editor][, title][, imgpath])]' " +
			
			"desc='Creates a Rich Text Editor (RTE) UI element.'>" +
			"<ns prefix=HTML             " +
				"name=http://www.rssbus.com/formatters/html />" +
			"<input name=id desc='Unique Id for the RTE element." +
				"' default='editor'/>" +
			"<input name=type desc='Type of RTE to create. Specify either " +
				"simple or advanced.' default=''/>" +
			"<input name=content desc='Starting content to be rendered " +
				"inside the RTE.' default=''/>" +
			"<input name=height desc='The height of the RTE.' " +
				"default='300'/>" +
			"<input name=width desc='The width of the RTE' default='600'/>" +
			"<input name=editor desc='Should the RTE have a code view? " +
				"Specify true or false.' default=''/>" +
			"<input name=title desc='Title of the rte.' " +
				"default=''/>" +			
			"<input name='imgpath' desc='The image path of the Rich Text " +
				"Editor.' default='.'/>" +			 			
			"<output desc='YUI splitbutton element.'/>" +
			"</rsb:info>";
	}

	/**
	 * Executes the formatter and builds a rich text editor element.
	 * 
	 * @param requiredValues Name/value pairs required by the formatter.
	 * @param args Name/value pairs which are optional for
	 * 		the formatter.
	 * @return Rich text editor html elements.
	 * @throws FunctionException If the formatter was unable to successfully
	 * 		execute.
	 */
	public String execute(String[] requiredValues, 
			String[] args) throws FunctionException 
	{
		// The defaults below are used whenever the matching argument is absent or empty. This also
		// holds for the id when nothing of it is left after the cleanup below.
		String strHTML = "";
		String id = "editor";
		String type = "simple";
		String content = "";
		String height = "300px";
		String width = "600px";
		String editor = "true";
		String title = "";
		String imgpath = "";
		String imagePath = ".";
		
		// The include URLs are joined into one comma-separated string per kind, with no trailing
		// comma, and handed to ScriptTagBuilder; style tags come before script tags.
		String urls = "/build/menu/assets/skins/sam/menu.css," +
			"/build/button/assets/skins/sam/button.css,";
			
		urls += "/build/fonts/fonts-min.css,";
		urls += "/build/container/assets/skins/sam/container.css,";
		urls += "/build/editor/assets/skins/sam/editor.css";		
		
		
		strHTML += ScriptTagBuilder.buildScriptTags(urls, "css");
			
		String scriptUrls = "/build/yahoo-dom-event/yahoo-dom-event.js,";
		scriptUrls += "/build/element/element-min.js,";
		scriptUrls += "/build/container/container-min.js,";
		scriptUrls += "/build/menu/menu-min.js,";
		scriptUrls += "/build/button/button-min.js,";		
		scriptUrls += "/build/editor/editor-min.js";
		
		strHTML += ScriptTagBuilder.buildScriptTags(scriptUrls, "javascript");
		
		// Only letters, digits, underscore and dollar survive, so my-editor 1 becomes myeditor1;
		// if nothing survives, the id stays editor. The cleaned id is written into attributes, CSS
		// class names, script strings and script variable names.
		if (args.length > 0 && !StringUtil.isNullOrEmpty(toScriptIdentifier(args[0])))
			id = toScriptIdentifier(args[0]);
			
		// Every script variable name grows from this prefix: with id editor the page gets jseditor
		// as a global and jseditorstate and jseditorConfig inside the function.
		String jsId = "js" + id;
		
		// The type is not escaped because it is only compared, lower-cased, with advanced and
		// simple and never written into the output.
		if (args.length > 1 && !StringUtil.isNullOrEmpty(args[1]))
			type = args[1];
			
		// Escaped as HTML because the content sits between the textarea tags; a value containing
		// </textarea> becomes &lt;/textarea&gt; and stays text.
		if (args.length > 2 && !StringUtil.isNullOrEmpty(args[2]))
			content = escapeHtml(args[2]);
			
		if (args.length > 3 && !StringUtil.isNullOrEmpty(args[3]))
			height = escapeScriptString(args[3]);			
			
		if (args.length > 4 && !StringUtil.isNullOrEmpty(args[4]))
			width = escapeScriptString(args[4]);
			
		// Only a value equal to true, ignoring case, adds the HTML code button; any other
		// non-empty value such as no leaves it out, though the click handler for it is still
		// registered.
		if (args.length > 5 && !StringUtil.isNullOrEmpty(args[5]))
			editor = args[5];			
			
		// The title goes into the titlebar string of both toolbars, so it has to be set before
		// they are built.
		if (args.length > 6 && !StringUtil.isNullOrEmpty(args[6]))
			title = escapeScriptString(args[6]);
			
		// Unlike the other arguments, an empty image path is accepted: it leaves imagePath empty,
		// so the icon URL becomes /html_editor.gif.
		if (args.length > 7)
			imagePath = escapeCssUrl(args[7]);
		
		// Both toolbars are built as script object text on every call, though only one is written
		// out; each holds the body placed between toolbar: { and its closing brace.
		StringBuffer simpleToolbar = new StringBuffer();		
		simpleToolbar.append("collapse: true,\r\n");
		simpleToolbar.append("titlebar: '" + title + "',\r\n");
		simpleToolbar.append("draggable: false,\r\n");	
		simpleToolbar.append("buttons: [\r\n");
		simpleToolbar.append("    { group: 'fontstyle', label: 'Font Name " +
			"and Size',\r\n");
		simpleToolbar.append("        buttons: [\r\n");
		simpleToolbar.append("            { type: 'select', label: 'Arial', " +
			"value: 'fontname', disabled: true,\r\n");
		simpleToolbar.append("                menu: [\r\n");
		simpleToolbar.append("                    { text: 'Arial', " +
			"checked: true },\r\n");
		simpleToolbar.append("                    { text: 'Arial Black' },\r\n");
		simpleToolbar.append("                    { text: 'Comic Sans MS' },\r\n");
		simpleToolbar.append("                    { text: 'Courier New' },\r\n");
		simpleToolbar.append("                    { text: 'Lucida Console' },\r\n");
		simpleToolbar.append("                    { text: 'Tahoma' },\r\n");
		simpleToolbar.append("                    { text: 'Times New Roman' },\r\n");
		simpleToolbar.append("                    { text: 'Trebuchet MS' },\r\n");
		simpleToolbar.append("                    { text: 'Verdana' }\r\n");
		simpleToolbar.append("                ]\r\n");
		simpleToolbar.append("            },\r\n");
		simpleToolbar.append("            { type: 'spin', label: '13', " +
			"value: 'fontsize', range: [ 9, 75 ], disabled: true }\r\n");
		simpleToolbar.append("        ]\r\n");
		simpleToolbar.append("    },\r\n");
		simpleToolbar.append("    { type: 'separator' },\r\n");
		simpleToolbar.append("    { group: 'textstyle', label: 'Font Style',\r\n");
		simpleToolbar.append("        buttons: [\r\n");
		simpleToolbar.append("            { type: 'push', label: 'Bold " +
			"CTRL + SHIFT + B', value: 'bold' },\r\n");
		simpleToolbar.append("            { type: 'push', label: 'Italic CTRL" +
			" + SHIFT + I', value: 'italic' },\r\n");
		simpleToolbar.append("            { type: 'push', label: 'Underline " +
			"CTRL + SHIFT + U', value: 'underline' },\r\n");
		simpleToolbar.append("            { type: 'separator' },\r\n");
		simpleToolbar.append("            { type: 'color', label: " +
			"'Font Color', value: 'forecolor', disabled: true },\r\n");
		simpleToolbar.append("            { type: 'color', label: 'Background " +
			"Color', value: 'backcolor', disabled: true }\r\n");
		simpleToolbar.append("        ]\r\n");
		simpleToolbar.append("    },\r\n");
		simpleToolbar.append("    { type: 'separator' },\r\n");
		simpleToolbar.append("    { group: 'indentlist', label: 'Lists',\r\n");
		simpleToolbar.append("        buttons: [\r\n");
		simpleToolbar.append("            { type: 'push', label: 'Create an " +
			"Unordered List', value: 'insertunorderedlist' },\r\n");
		simpleToolbar.append("            { type: 'push', label: 'Create an " +
			"Ordered List', value: 'insertorderedlist' }\r\n");
		simpleToolbar.append("        ]\r\n");
		simpleToolbar.append("    },\r\n");
		simpleToolbar.append("    { type: 'separator' },\r\n");
		// Both toolbars keep a group named insertitem, which the script below adds the HTML code
		// button to; renaming it in either toolbar breaks that.
		simpleToolbar.append("    { group: 'insertitem', label: 'Insert Item',\r\n");
		simpleToolbar.append("        buttons: [\r\n");
		simpleToolbar.append("            { type: 'push', label: 'HTML Link " +
			"CTRL + SHIFT + L', value: 'createlink', disabled: true },\r\n");
		simpleToolbar.append("            { type: 'push', label: 'Insert Image', " +
			"value: 'insertimage' }\r\n");
		simpleToolbar.append("        ]\r\n");
		simpleToolbar.append("    }\r\n");
		simpleToolbar.append("]\r\n");
			
		// The advanced toolbar adds buttonType advanced and extra groups for subscript and
		// superscript, formatting removal, hidden elements, alignment, paragraph style and
		// indenting.
		StringBuffer advancedToolbar = new StringBuffer();		
		advancedToolbar.append("collapse: true,\r\n");
		advancedToolbar.append("titlebar: '" + title + "',\r\n");
		advancedToolbar.append("draggable: false,\r\n");	
		advancedToolbar.append("buttonType: 'advanced',\r\n");
		advancedToolbar.append("buttons: [\r\n");
		advancedToolbar.append("    { group: 'fontstyle', label: 'Font " +
			"Name and Size',\r\n");
		advancedToolbar.append("        buttons: [\r\n");
		advancedToolbar.append("            { type: 'select', label: 'Arial', " +
			"value: 'fontname', disabled: true,\r\n");
		advancedToolbar.append("                menu: [\r\n");
		advancedToolbar.append("                    { text: 'Arial', " +
			"checked: true },\r\n");
		advancedToolbar.append("                    { text: 'Arial Black' },\r\n");
		advancedToolbar.append("                    { text: 'Comic Sans MS' },\r\n");
		advancedToolbar.append("                    { text: 'Courier New' },\r\n");
		advancedToolbar.append("                    { text: 'Lucida Console' },\r\n");
		advancedToolbar.append("                    { text: 'Tahoma' },\r\n");
		advancedToolbar.append("                    { text: 'Times New Roman' },\r\n");
		advancedToolbar.append("                    { text: 'Trebuchet MS' },\r\n");
		advancedToolbar.append("                    { text: 'Verdana' }\r\n");
		advancedToolbar.append("                ]\r\n");
		advancedToolbar.append("            },\r\n");
		advancedToolbar.append("            { type: 'spin', label: '13', " +
			"value: 'fontsize', range: [ 9, 75 ], disabled: true }\r\n");
		advancedToolbar.append("        ]\r\n");
		advancedToolbar.append("    },\r\n");
		advancedToolbar.append("    { type: 'separator' },\r\n");
		advancedToolbar.append("    { group: 'textstyle', label: 'Font Style',\r\n");
		advancedToolbar.append("        buttons: [\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Bold " +
			"CTRL + SHIFT + B', value: 'bold' },\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Italic " +
			"CTRL + SHIFT + I', value: 'italic' },\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Underline " +
			"CTRL + SHIFT + U', value: 'underline' },\r\n");
		advancedToolbar.append("            { type: 'separator' },\r\n");
		advancedToolbar.append("            { type: 'push', label: " +
			"'Subscript', value: 'subscript', disabled: true },\r\n");
		advancedToolbar.append("            { type: 'push', label: " +
			"'Superscript', value: 'superscript', disabled: true },\r\n");
		advancedToolbar.append("            { type: 'separator' },\r\n");
		advancedToolbar.append("            { type: 'color', label: 'Font " +
			"Color', value: 'forecolor', disabled: true },\r\n");
		advancedToolbar.append("            { type: 'color', label: " +
			"'Background Color', value: 'backcolor', disabled: " +
			"true },\r\n");
		advancedToolbar.append("            { type: 'separator' },\r\n");
		advancedToolbar.append("            { type: 'push', label: " +
			"'Remove Formatting', value: 'removeformat', disabled: " +
			"true },\r\n");	
		advancedToolbar.append("            { type: 'push', label: 'Show/" +
			"Hide Hidden Elements', value: 'hiddenelements' }\r\n");				
		advancedToolbar.append("        ]\r\n");
		advancedToolbar.append("    },\r\n");
		advancedToolbar.append("    { type: 'separator' },\r\n");
		advancedToolbar.append("    { group: 'alignment', label: " +
			"'Alignment',\r\n");
		advancedToolbar.append("        buttons: [\r\n");
		advancedToolbar.append("            { type: 'push', label: " +
			"'Align Left CTRL + SHIFT + [', value: 'justifyleft' },\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Align " +
			"Center CTRL + SHIFT + |', value: 'justifycenter' },\r\n");
		advancedToolbar.append("            { type: 'push', label: " +
			"'Align Right CTRL + SHIFT + ]', value: 'justifyright' " +
			"},\r\n");
		advancedToolbar.append("            { type: 'push', label: " +
			"'Justify', value: 'justifyfull' }\r\n");
		advancedToolbar.append("        ]\r\n");
		advancedToolbar.append("    },\r\n");
		advancedToolbar.append("    { type: 'separator' },\r\n");
		advancedToolbar.append("    { group: 'parastyle', label: " +
			"'Paragraph Style',\r\n");
		advancedToolbar.append("        buttons: [\r\n");
		advancedToolbar.append("        { type: 'select', label: " +
			"'Normal', value: 'heading', disabled: true,\r\n");
		advancedToolbar.append("            menu: [\r\n");
		advancedToolbar.append("                { text: 'Normal', value: " +
			"'none', checked: true },\r\n");
		advancedToolbar.append("                { text: 'Header 1', value: " +
			"'h1' },\r\n");
		advancedToolbar.append("                { text: 'Header 2', value: " +
			"'h2' },\r\n");
		advancedToolbar.append("                { text: 'Header 3', value: " +
			"'h3' },\r\n");
		advancedToolbar.append("                { text: 'Header 4', value: " +
			"'h4' },\r\n");
		advancedToolbar.append("                { text: 'Header 5', value: " +
			"'h5' },\r\n");
		advancedToolbar.append("                { text: 'Header 6', value: " +
			"'h6' }\r\n");
		advancedToolbar.append("            ]\r\n");
		advancedToolbar.append("        }\r\n");
		advancedToolbar.append("        ]\r\n");
		advancedToolbar.append("    },\r\n");
		advancedToolbar.append("    { type: 'separator' },\r\n");
		advancedToolbar.append("    { group: 'indentlist', label: 'Indent',\r\n");
		advancedToolbar.append("        buttons: [\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Indent', " +
			"value: 'indent', disabled: true },\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Outdent', " +
			"value: 'outdent', disabled: true },\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Create an " +
			"Unordered List', value: 'insertunorderedlist' },\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Create an " +
			"Ordered List', value: 'insertorderedlist' }\r\n");
		advancedToolbar.append("        ]\r\n");
		advancedToolbar.append("    },\r\n");
		advancedToolbar.append("    { type: 'separator' },\r\n");
		advancedToolbar.append("    { group: 'insertitem', label: 'Insert Item',\r\n");
		advancedToolbar.append("        buttons: [\r\n");
		advancedToolbar.append("            { type: 'push', label: 'HTML Link " +
			"CTRL + SHIFT + L', value: 'createlink', disabled: true },\r\n");
		advancedToolbar.append("            { type: 'push', label: 'Insert Image', " +
			"value: 'insertimage' }\r\n");
		advancedToolbar.append("        ]\r\n");
		advancedToolbar.append("    }\r\n");
		advancedToolbar.append("]\r\n");
				
		String gifName = "/html_editor.gif";
		// With the default path this gives ./html_editor.gif; it is used unquoted inside url( ),
		// which is why the path was escaped for CSS.
		String gifPath = imagePath + gifName;
		
		StringBuffer html = new StringBuffer();
		// These selectors name the code button by the id followed by code, the same string given
		// as the button's value further down, so both must change together.
		html.append("<style type='text/css'>\r\n");
		html.append(".yui-skin-sam .yui-toolbar-container .yui-toolbar-" + id + "code" + 
			" span.yui-toolbar-icon {\r\n");
		html.append("    background-image: url( " + gifPath + " );\r\n");
		html.append("    background-position: 0 1px;\r\n");
		html.append("    left: 5px;\r\n");
		html.append("}\r\n");
		html.append(".yui-skin-sam .yui-toolbar-container .yui-button-" + id + "code" + 
			"-selected span.yui-toolbar-icon {\r\n");
		html.append("    background-image: url( " + gifPath + " );\r\n");
		html.append("    background-position: 0 1px;\r\n");
		html.append("    left: 5px;\r\n");
		html.append("}\r\n");
		// The id-hidden class is what the script toggles to hide either the editor frame or the
		// textarea.
		html.append("." + id + "-hidden {\r\n");
		html.append("        visibility: hidden;\r\n");
		html.append("        top: -9999px;\r\n");
		html.append("        left: -9999px;\r\n");
		html.append("        position: absolute;\r\n");
		html.append("    }\r\n");
		// This rule applies to every textarea on the page, not only the editor's.
		html.append("textarea {\r\n");
		html.append("        border: 0;\r\n");
		html.append("        margin: 0;\r\n");
		html.append("        padding: 0;\r\n");
		html.append("    }\r\n");
		html.append("</style>\r\n");
		html.append("<div class='yui-skin-sam'>\r\n");
		// The editor constructor below finds this textarea by the same id; the name attribute
		// matches it.
		html.append("<textarea id='" + id + "' name='" + id + "' rows='20' " +
			"cols='75'>\r\n");
		html.append(""+content+"\r\n");
		html.append("</textarea>\r\n");
		html.append("</div>\r\n");
		html.append("<script>\r\n");
		// Declared outside the function below, so the editor variable is a page global; the
		// function assigns the created editor to it.
		html.append("var " + jsId + " = '';\r\n");
		
		html.append("(function() {\r\n");
		html.append("    var Dom = YAHOO.util.Dom,\r\n");
		html.append("        Event = YAHOO.util.Event;\r\n");
		// Tracks whether the HTML code view is showing; it starts off and flips on each code
		// button click.
		html.append("var " + jsId + "state = 'off';\r\n");		

		html.append("    var " + jsId + "Config = {\r\n");
		html.append("        height: '" + height + "',\r\n");
		html.append("        width: '" + width + "',\r\n");
		html.append("        animate: true,\r\n");
		html.append("        dompath: true,\r\n");
		html.append("        focusAtStart: true,\r\n");
		html.append("        autoHeight: true,\r\n");
		
		html.append("toolbar: {\r\n");		
		
		// Any type other than advanced, ignoring case, gets the simple toolbar, but the
		// constructor choice below tests for simple, so a type such as basic pairs the simple
		// toolbar with the full Editor.
		if (type.toLowerCase().equals("advanced"))
			html.append(advancedToolbar);
		else
			html.append(simpleToolbar);
		
		html.append("}\r\n");		
		html.append("};\r\n");
		
		if (type.toLowerCase().equals("simple"))
			html.append(jsId + " = new YAHOO.widget.SimpleEditor(" +
				"'" + id + "'," + jsId + "Config);\r\n");
		else	
			html.append(jsId + " = new YAHOO.widget.Editor('" + 
				id + "', " + jsId + "Config);\r\n");
				
		html.append(jsId + "._defaultToolbar.buttonType = 'advanced';\r\n");
		// The scope arguments at the end of this listener make the editor its this, which the
		// nested handlers rely on.
		html.append(jsId + ".on('toolbarLoaded', function() {\r\n");
		html.append("    var codeConfig = {\r\n");
		html.append("        type: 'push', label: 'Edit HTML Code', value: '" + 			
			"" + id + "code'\r\n");
		html.append("    };\r\n");

		if (editor.toLowerCase().equals("true"))
			html.append("this.toolbar.addButtonToGroup(codeConfig, 'insertitem');\r\n");
			
		// The handler listens for the id followed by codeClick; in the on state it loads the
		// textarea text back into the editor and shows the frame, otherwise it cleans the HTML,
		// hides the frame, shows the textarea and disables every toolbar button except the code
		// button.
		html.append("this.toolbar.on('" + id + "codeClick', function() {\r\n");
		html.append("            var ta = this.get('element'),\r\n");
		html.append("                iframe = this.get('iframe').get('element');\r\n");

		html.append("            if (" + jsId + "state == 'on') {\r\n");
		html.append("                " + jsId + "state = 'off';\r\n");
		html.append("                this.toolbar.set('disabled', false);\r\n");
		html.append("                this.setEditorHTML(ta.value);\r\n");
		html.append("                if (!this.browser.ie) {\r\n");
		html.append("                    this._setDesignMode('on');\r\n");
		html.append("                }\r\n");
		html.append("                Dom.removeClass(iframe, '" + id + "-hidden');\r\n");
		html.append("                Dom.addClass(ta, '" + id + "-hidden');\r\n");
		html.append("                this.show();\r\n");
		html.append("                this._focusWindow();\r\n");
		html.append("            } else {\r\n");
		html.append("                " + jsId + "state = 'on';\r\n");
		// cleanHTML runs before the textarea is shown; the cleanHTML listener registered below
		// writes the cleaned markup into the textarea.
		html.append("                this.cleanHTML();\r\n");
		html.append("                Dom.addClass(iframe, '" + id + "-hidden');\r\n");
		html.append("                Dom.removeClass(ta, '" + id + "-hidden');\r\n");
		html.append("                this.toolbar.set('disabled', true);\r\n");
		html.append("                this.toolbar.getButtonByValue('" + id + "code').set('disabled', false);\r\n");
		html.append("                this.toolbar.selectButton('" + id + "code');\r\n");
		html.append("                this.dompath.innerHTML = 'Editing HTML Code';\r\n");
		html.append("                this.hide();\r\n");
		html.append("            }\r\n");
		html.append("            return false;\r\n");
		html.append("        }, this, true);\r\n");
		html.append("        this.on('cleanHTML', function(ev) {\r\n");
		html.append("            this.get('element').value = ev.html;\r\n");
		html.append("        }, this, true);\r\n");
		// After rendering, the original textarea is moved into the editor wrapper, its hiding
		// styles are cleared and the id-hidden class hides it again, so the page opens in the rich
		// view with the textarea ready for the code view.
		html.append("        this.on('afterRender', function() {\r\n");
		html.append("            var wrapper = this.get('editor_wrapper');\r\n");
		html.append("            wrapper.appendChild(this.get('element'));\r\n");
		html.append("            this.setStyle('width', '100%');\r\n");
		html.append("            this.setStyle('height', '100%');\r\n");
		html.append("            this.setStyle('visibility', '');\r\n");
		html.append("            this.setStyle('top', '');\r\n");
		html.append("            this.setStyle('left', '');\r\n");
		html.append("            this.setStyle('position', '');\r\n");
		html.append("            this.addClass('" + id + "-hidden');\r\n");
		html.append("        }, this, true);\r\n");		
		html.append("    }, " + jsId + ", true);\r\n");
		// Rendering comes last so the toolbarLoaded listener above is attached before render runs.
		html.append("   " + jsId + ".render();\r\n");
		
		html.append("})();\r\n");
		html.append("</script>\r\n");
			
		
		// Final order: style includes, script includes, then the style block, textarea and script.
		strHTML += html.toString();
		
		return strHTML;
	}

	/**
	 * Drops every character that is not a letter, digit, underscore or dollar sign; null stays
	 * null and a fully stripped value gives an empty string.
	 */
	private static String toScriptIdentifier(String value) {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '$')
				sb.append(c);
		}
		return sb.toString();
	}

	private static String escapeScriptString(String value) {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++)
					sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the five characters that carry meaning in HTML with entities, so a<b becomes
	 * a&lt;b; every other character, line breaks included, is copied.
	 */
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Control characters, space, DEL, parentheses, quotes, backslash and angle brackets become a
	 * backslash, their hex code and a space that ends the CSS escape: (x) becomes \28 x\29
	 * followed by a space, and a space becomes \20 and a space.
	 */
	private static String escapeCssUrl(String value) {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c <= ' ' || c == 0x7f || "()'\"\\<>".indexOf(c) >= 0)
				sb.append("\\").append(Integer.toHexString(c)).append(' ');
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
