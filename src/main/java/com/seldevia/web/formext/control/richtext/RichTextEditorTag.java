/*
 * Renders a rich text editor form control from a JSP tag. Either it shows a plain textarea or a
 * read-only block, or it builds an iframe editor whose toolbar is assembled by emitted JavaScript.
 * setControlProperties copies the tag's string attributes onto the RichTextEditor control. Spell
 * checking is allowed only when both application config switches read "true". renderEnd picks the
 * display mode from the editor's static environment checks. The iframe path writes a hidden input,
 * includes the editor script once per request, and opens a script block that creates a client-side
 * control. It then registers init and submit handlers and appends the toolbar calls. The button
 * and menu helpers all append JavaScript text to one StringBuffer and rely on variables declared
 * earlier in that script (control, iFrameName, buttonTag), so the order in which they are called
 * matters.
 */
package com.seldevia.web.formext.control.richtext;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.StringInputControlTag;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Tag handler whose helpers all cast getControl() to RichTextEditor and write markup or script
 * text into caller-supplied buffers.
 */
public class RichTextEditorTag extends StringInputControlTag {
	/**
	 * Written into the hidden input's value when the control has no value yet; see
	 * addHiddenControl.
	 */
	public static final String RTE_DEFAULT_INITIALIZER = "";
	/**
	 * Config element that isSpellCheckSupported reads first; its "enabled" child must equal "true"
	 * before the rich text editor's own spell checker setting is even consulted.
	 */
	private static final String PLUGINS_CONFIG_PATH = "application.plugins.enhanced_plugin";
	private static final String ENABLED_ELEM = "enabled";
	/**
	 * Second config element for isSpellCheckSupported; its spell_checker_enabled child must also
	 * equal "true".
	 */
	private static final String RTE_CONFIG_PATH = "application.richtexteditor";
	private static final String SPELLCHECKER_ENABLED_ELEM = "spell_checker_enabled";
	// flag for each attributes of rich text editor
	private String m_sHasFonts = null;
	/**
	 * Like the other m_sHas* fields and m_sReadOnly, null or empty means setControlProperties
	 * leaves the editor's own default. Any other text is parsed with Boolean.parseBoolean, so
	 * "TRUE" gives true but "yes" or "1" give false.
	 */
	private String m_sHasCharFormatting = null;
	private String m_sHasParaFormatting = null;
	private String m_sHasClipboard = null;
	private String m_sHasImages = null;
	private String m_sHasSpellcheck = null;
	private String m_sHasLinks = null;
	private String m_sReadOnly = null;

	public RichTextEditorTag() {
	}

	/**
	 * Inserted before the file extension by getLocaleSpecificImage, turning "bold.gif" into
	 * "bold_rtl.gif".
	 */
	private String RTL_SUFFIX = "_rtl";

	/**
	 * Clean attributes.
	 */
	@Override
	public void release() {
		// The superclass is reset first, then every attribute field is cleared. A tag instance
		// reused by the container therefore cannot carry flags over from a previous page use.
		super.release();
		m_sHasFonts = null;
		m_sHasCharFormatting = null;
		m_sHasParaFormatting = null;
		m_sHasClipboard = null;
		m_sHasImages = null;
		m_sHasSpellcheck = null;
		m_sHasLinks = null;
		m_sReadOnly = null;
	}
	
	public String getHasFonts() {
		return m_sHasFonts;
	}

	public void setHasFonts(String hasFonts) {
		m_sHasFonts = hasFonts;
	}

	public String getHasCharFormatting() {
		return m_sHasCharFormatting;
	}

	public void setHasCharFormatting(String hasCharFormatting) {
		m_sHasCharFormatting = hasCharFormatting;
	}

	public String getHasParaFormatting() {
		return m_sHasParaFormatting;
	}

	public void setHasParaFormatting(String hasParaFormatting) {
		m_sHasParaFormatting = hasParaFormatting;
	}

	public String getHasClipboard() {
		return m_sHasClipboard;
	}

	public void setHasClipboard(String hasClipboard) {
		m_sHasClipboard = hasClipboard;
	}

	public String getHasImages() {
		return m_sHasImages;
	}

	public void setHasImages(String hasImages) {
		m_sHasImages = hasImages;
	}

	public String getHasSpellcheck() {
		return m_sHasSpellcheck;
	}

	/**
	 * Also called by setSpellChecker during renderEnd, which replaces whatever value the page
	 * supplied with one based on the client platform.
	 */
	public void setHasSpellcheck(String hasSpellcheck) {
		m_sHasSpellcheck = hasSpellcheck;
	}

	public String getHasLinks() {
		return m_sHasLinks;
	}

	public void setHasLinks(String hasLinks) {
		m_sHasLinks = hasLinks;
	}

	public String getReadOnly() {
		return m_sReadOnly;
	}

	public void setReadOnly(String readOnly) {
		m_sReadOnly = readOnly;
	}
	
	/**
	 * Controls of this tag.
	 *
	 * @return class of rich text editor control.
	 */
	protected Class getControlClass() {
		// setControlProperties and every render helper cast getControl() to RichTextEditor, so
		// this must stay RichTextEditor or a subclass of it.
		return RichTextEditor.class;
	}
	
	/**
	 * Set attribute values to rich text editor control.
	 *
	 * @param control
	 */
	protected void setControlProperties(Control control) {
		// Base string-input properties are applied before the editor-specific flags below.
		super.setControlProperties(control);

		RichTextEditor editor = (RichTextEditor) control;

		// Each flag is pushed to the editor only when the attribute was given. For example,
		// hasFonts="false" turns fonts off, while an absent attribute keeps the editor's default.
		if (m_sHasFonts != null && m_sHasFonts.length() > 0)
			editor.setHasFonts(Boolean.parseBoolean(m_sHasFonts));

		if (m_sHasCharFormatting != null && m_sHasCharFormatting.length() > 0)
			editor.setHasCharFormatting(Boolean.parseBoolean(m_sHasCharFormatting));

		if (m_sHasParaFormatting != null && m_sHasParaFormatting.length() > 0)
			editor.setHasParaFormatting(Boolean.parseBoolean(m_sHasParaFormatting));

		if (m_sHasClipboard != null && m_sHasClipboard.length() > 0)
			editor.setHasClipboard(Boolean.parseBoolean(m_sHasClipboard));

		if (m_sHasImages != null && m_sHasImages.length() > 0)
			editor.setHasImages(Boolean.parseBoolean(m_sHasImages));

		// When config does not enable both the plugin and the spell checker, spellcheck is forced
		// off whatever the attribute says. Otherwise the attribute applies like the other flags.
		if (!isSpellCheckSupported())
			editor.setHasSpellcheck(false);
		else
			if (m_sHasSpellcheck != null && m_sHasSpellcheck.length() > 0)
				editor.setHasSpellcheck(Boolean.parseBoolean(m_sHasSpellcheck));

		if (m_sHasLinks != null && m_sHasLinks.length() > 0)
			editor.setHasLinks(Boolean.parseBoolean(m_sHasLinks));

		if (m_sReadOnly != null && m_sReadOnly.length() > 0)
			editor.setReadOnly(Boolean.parseBoolean(m_sReadOnly));
	}

	/**
	 * Emits the hidden input carrying the control's name and id from renderNameAndId, with the
	 * value escaped through formatAttribute. In the iframe mode this input is the field the form
	 * actually submits.
	 */
	protected void addHiddenControl(StringBuffer buffer) {
		RichTextEditor control = (RichTextEditor) getControl();

		String value = control.getValue();
		buffer.append("<input type='hidden' ");
		buffer.append(renderNameAndId());
		buffer.append(" value=\"");

		// A null value is also replaced on the control itself, so later reads of getValue during
		// this render see a non-null string.
		if (value == null) {
			control.setValue("");
			buffer.append(formatAttribute(RTE_DEFAULT_INITIALIZER));
		} else
			buffer.append(formatAttribute(value));

		buffer.append("\">\n");
	}
	
	/**
	 * The request-scope flag makes only the first editor on a page include richtexteditor.js and
	 * register the form's client events. With three editors in one request, the script tag and the
	 * two events are emitted once.
	 */
	protected void addInitalizationCallbacks(StringBuffer buffer) {
		Form form = getForm();
		Boolean filesIncluded = (Boolean) form.getPageContext().getAttribute("RTE_JS_FILES_INCLUDED", PageContext.REQUEST_SCOPE);

		// A null attribute means no editor has rendered yet in this request.
		if(filesIncluded == null || !filesIncluded.booleanValue()) {
			form.getPageContext().setAttribute("RTE_JS_FILES_INCLUDED", Boolean.TRUE, PageContext.REQUEST_SCOPE);
			buffer.append("<script language='javascript' src='");
			buffer.append(Form.makeUrl(pageContext.getRequest(), "/wdk/include/richtexteditor.js"));
			buffer.append("'></script>\n");

			ArgumentList arglist = new ArgumentList();
			// The same empty ArgumentList is passed to both the initialize event and the
			// pre-submit event.
			form.setClientEvent("RteFormInitialize", arglist);
			form.setPreSubmitClientEvent("RteFormSubmit", arglist);
		}
	}

	/**
	 * Shortest form: the action equals the button id, with no argument, no events and no next
	 * button, and the id is quoted. For example, (buf, "x", "K", "x.gif") produces a button "x"
	 * that runs action "x".
	 */
	protected void addImageButton(StringBuffer buf, String buttonId, String textKey, String imageName) {
		addImageButton(buf, buttonId, textKey, buttonId, "", imageName, "", true);
	}

	/**
	 * Forwards to the full overload with an empty events string.
	 */
	protected void addImageButton(StringBuffer buf, String buttonId, String textKey, String action, String arg, String imageName, String nextButtonId, boolean bQuoteButtonId) {
		addImageButton(buf, buttonId, textKey, action, arg, imageName, "", nextButtonId, bQuoteButtonId);
	}

	/**
	 * Opens a JavaScript call "control.addActionButton( new <buttonName>(id, "label", "", " and
	 * leaves it unclosed. Every caller must append the remaining constructor arguments and closing
	 * parentheses. With bQuoteButtonId true the id is a string literal; with false it is a script
	 * expression such as the variable buttonTag.
	 */
	protected void addActionButton(StringBuffer buf, String buttonName, String buttonId, String textKey, boolean bQuoteButtonId) {
		RichTextEditor control = (RichTextEditor) getControl();
		// The label is looked up in the control's NLS bundle for the current locale and inserted
		// verbatim inside double quotes.
		String text = control.getNlsResourceBundle().getString(textKey, LocaleService.getLocale());

		buf.append(" control.addActionButton(  new ").append(buttonName).append("(");

		if (bQuoteButtonId)
			buf.append("\"");
		buf.append(buttonId);
		if (bQuoteButtonId)
			buf.append("\"");
		buf.append(", \"").append(text).append("\", \"\",\n");
	}

	/**
	 * Completes an addActionButton call with an FmtActionObject for the action and argument, then
	 * the image name and the next-button id.
	 */
	protected void addImageButton(StringBuffer buf, String buttonId, String textKey, String action, String arg, String imageName, String events, String nextButtonId, boolean bQuoteButtonId) {
		addActionButton(buf, "ImageButton", buttonId, textKey, bQuoteButtonId);

		buf.append("new FmtActionObject( iFrameName, \"").append(action).append("\", \n");
		// events is inserted as a raw script expression. Empty becomes the literal "", while
		// addToolbar passes "true" for the image and link buttons.
		if (events.length() == 0)
			buf.append("\"\"");
		else
			buf.append(events);
		buf.append(", \"").append(arg).append("\" ),\n");
		buf.append("\"").append(getLocaleSpecificImage(imageName)).append("\", \"").append(nextButtonId).append("\") );\n");
	}

	/**
	 * A text button whose action fires a ClientEventObject for eventObjName, with next-button id
	 * "next".
	 */
	protected void addTextButton(StringBuffer buf, String buttonName, String textKey, String eventObjName, boolean bQuoteButtonId) {
		addActionButton(buf, "TextButton", buttonName, textKey, bQuoteButtonId);

		buf.append("new ClientEventObject( ").append(eventObjName).append(", iFrameName ), \"next\") );\n ");
	}

	/**
	 * An arrow button with no image. Callers pair it with the button just before it, using the
	 * same buttonTag id, so it opens that button's menu.
	 */
	protected void addEventButton(StringBuffer buf, String buttonName, String textKey, String eventObjName, boolean bQuoteButtonId) {
		addActionButton(buf, "ImageButtonArrow", buttonName, textKey, bQuoteButtonId);

		buf.append("new ClientEventObject( ").append(eventObjName).append(", iFrameName ) ) );\n ");
	}

	/**
	 * An image button that fires a client event instead of a formatting action. The image goes
	 * through getLocaleSpecificImage.
	 */
	protected void addImageEventButton(StringBuffer buf, String buttonName, String textKey, String eventObjName, String imageName, boolean bQuoteButtonId) {
		addActionButton(buf, "ImageButton", buttonName, textKey, bQuoteButtonId);

		buf.append("new ClientEventObject( ").append(eventObjName).append(", iFrameName ),\n");
		buf.append(" \"").append(getLocaleSpecificImage(imageName)).append("\", \"next\") );\n");
	}

	/**
	 * Always writes an unquoted id. The action array both fires the client event and updates the
	 * named swatch for that same button.
	 */
	protected void addImageObjectButton(StringBuffer buf, String buttonName, String textKey, String swatchName) {
		addActionButton(buf, "ImageButtonArrow", buttonName, textKey, false);

		buf.append("new ActionObjectArray(\n");

		buf.append("   new ClientEventObject( ").append(buttonName).append(", iFrameName ),\n");
		buf.append("   new ToolbarActionObject( ").append(buttonName).append(", \"").append(swatchName).append("\")\n");
		buf.append("   ) ) );\n");
	}

	/**
	 * Adds a colour palette as a menu child. collorCmd is the formatting command the palette
	 * applies, for example "forecolor".
	 */
	protected void addCollorPaletteMenuItem(StringBuffer buf, String pcItemId, String collorCmd) {
		buf.append(" control.addMenuChild(new MenuItem(").append(pcItemId).append(",\n");
		buf.append(" new ColorPalette( iFrameName, \"").append(collorCmd).append("\", ");
		buf.append(pcItemId).append(" ) ) );\n");
	}

	/**
	 * Relies on the script variable buttonTag having been assigned earlier. Unlike
	 * addTextImageMenuItem, imageName is written as given, without the right-to-left lookup. The
	 * item both runs the formatting action and switches the toolbar button to "imagetext".
	 */
	protected void addTextImageMenuActionItem(StringBuffer buf, String action, String textKey, String imageName) {
		RichTextEditor control = (RichTextEditor) getControl();
		String text = control.getNlsResourceBundle().getString(textKey, LocaleService.getLocale());

		buf.append(" control.addMenuChild(new MenuItem(buttonTag,\n");
		buf.append(" new ImageTextButton(\"").append(action).append("\", \"").append(text).append("\",\n");
		buf.append(" \"\", new ActionObjectArray(\n");

		buf.append(" new FmtActionObject( iFrameName, \"").append(action).append("\", \"\", \"\" ),\n");
		buf.append(" new ToolbarActionObject( buttonTag, \"imagetext\" ) ),\n");

		buf.append(" \"").append(imageName).append("\" ) ) );\n");
	}

	/**
	 * A menu item with a single formatting action; its image goes through getLocaleSpecificImage.
	 */
	protected void addTextImageMenuItem(StringBuffer buf, String action, String textKey, String imageName) {
		RichTextEditor control = (RichTextEditor) getControl();
		String text = control.getNlsResourceBundle().getString(textKey, LocaleService.getLocale());

		buf.append(" control.addMenuChild(new MenuItem(buttonTag,\n");
		buf.append(" new ImageTextButton(\"").append(action).append("\", \"").append(text).append("\",\n");
		buf.append(" \"\", new FmtActionObject( iFrameName, \"").append(action).append("\", \"\", \"\" ),\n");
		buf.append(" \"").append(getLocaleSpecificImage(imageName)).append("\" ) ) );\n");
	}

	/**
	 * Passes control.menuChildren, so it must follow the addMenuChild calls that belong to this
	 * menu.
	 */
	protected void addMenu(StringBuffer buf, String arrowCmd) {
		buf.append(" control.addMenu( new Menu(").append(arrowCmd).append(",\n");
		buf.append(" control.menuChildren) );\n");
	}

	/**
	 * The trailing false marks a normal font; addSymbolFontEntry writes true instead.
	 */
	protected void addFontEntry(StringBuffer buf, String textKey, String fontName) {
		RichTextEditor control = (RichTextEditor) getControl();
		String text = control.getNlsResourceBundle().getString(textKey, LocaleService.getLocale());

		buf.append(" fonts[fonts.length] = new fontEntry(\"").append(text).append("\", \"").append(fontName).append("\", false);\n");
	}

	protected void addSymbolFontEntry(StringBuffer buf, String textKey, String fontName) {
		RichTextEditor control = (RichTextEditor) getControl();
		String text = control.getNlsResourceBundle().getString(textKey, LocaleService.getLocale());

		buf.append(" fonts[fonts.length] = new fontEntry(\"").append(text).append("\", \"").append(fontName).append("\", true);\n");
	}

	/**
	 * sizeParam and sizeText are written unquoted, as script literals, while sizeValue is quoted.
	 * For example ("3", "100%", "3") gives new fontsizeEntry(3, "100%", 3).
	 */
	protected void addFontSize(StringBuffer buf, String sizeParam, String sizeValue, String sizeText) {
		buf.append(" sizes[sizes.length] = new fontsizeEntry(").append(sizeParam).append(", \"").append(sizeValue).append("\", ").append(sizeText).append(");\n");
	}

	/**
	 * Builds the fonts array first, then declares buttonTag, adds the text and arrow buttons, and
	 * only then calls buildFontMenu and addMenu. The size menu repeats the same sequence.
	 */
	protected void addFontMenu(StringBuffer buf) {
		buf.append(" var fonts = new Array();\n");

		addFontEntry(buf, "MSG_ANDALE_FONT", "Andale Mono");
		addFontEntry(buf, "MSG_ARIAL_FONT", "Arial, Helvetica, sans-serif");
		addFontEntry(buf, "MSG_COMIC_FONT", "Comic Sans MS");
		addFontEntry(buf, "MSG_COURIER_FONT", "Courier New, Courier, mono");
		addFontEntry(buf, "MSG_GEORGIA_FONT", "Georgia");
		addFontEntry(buf, "MSG_IMAPACT_FONT", "Impact");
		addFontEntry(buf, "MSG_TIMES_FONT", "Times New Roman");
		addFontEntry(buf, "MSG_TREBOUCHET_FONT", "Trebuchet MS");
		addFontEntry(buf, "MSG_VERANDA_FONT", "Verdana");
		addFontEntry(buf, "MSG_SIMSUN_FONT", "SimSun");
		addFontEntry(buf, "MSG_BATANG_FONT", "Batang");
		addFontEntry(buf, "MSG_GOTHIC_FONT", "Gothic");
		addSymbolFontEntry(buf, "MSG_WEBDINGS_FONT", "Webdings");
		addFontEntry(buf, "MSG_GULIM_FONT", "Gulim");
		addFontEntry(buf, "MSG_MINCHO_FONT", "Mincho");

		// This var declaration is the only place buttonTag is declared; later helpers assign to it
		// without var.
		buf.append(" var buttonTag = \"fontname\" + iFrameName \n");
		addTextButton(buf, "buttonTag", "MSG_FONT_MENU", "buttonTag", false);
		addEventButton(buf, "buttonTag", "MSG_FONT_MENU", "buttonTag", false);
		buf.append(" control.buildFontMenu(fonts);\n");
		addMenu(buf, "buttonTag");

		buf.append(" var sizes = new Array();\n");
		// HTML font sizes 1 to 7 map to percentages, from 60% up to 300%.
		addFontSize(buf, "1", "60%", "1");
		addFontSize(buf, "2", "89%", "2");
		addFontSize(buf, "3", "100%", "3");
		addFontSize(buf, "4", "120%", "4");
		addFontSize(buf, "5", "150%", "5");
		addFontSize(buf, "6", "200%", "6");
		addFontSize(buf, "7", "300%", "7");

		buf.append(" var buttonTag = \"fontsize\" + iFrameName \n");
		addTextButton(buf, "buttonTag", "MSG_FONT_SIZE_MENU", "buttonTag", false);
		addEventButton(buf, "buttonTag", "MSG_FONT_SIZE_MENU", "buttonTag", false);
		buf.append(" control.buildFontsizeMenu(sizes);\n");
		addMenu(buf, "buttonTag");
	}

	protected void addCharFormattingButtons(StringBuffer buf) {
		// Each button reassigns buttonTag and passes it unquoted, so the id becomes, for example,
		// "bold" followed by the iframe name.
		buf.append(" buttonTag = \"bold\" + iFrameName;\n");
		addImageButton(buf, "buttonTag", "MSG_BOLD_BTN", "bold", "", "bold.gif", "", false);
		buf.append(" buttonTag = \"underline\" + iFrameName;\n");
		addImageButton(buf, "buttonTag", "MSG_UNDERLINE_BTN", "underline", "", "underline.gif", "", false);
		buf.append(" buttonTag = \"italic\" + iFrameName;\n");
		addImageButton(buf, "buttonTag", "MSG_ITALIC_BTN", "italic", "", "italic.gif", "", false);
	}

	protected void addParaFormattingMenu(StringBuffer buf) {
		buf.append(" buttonTag = \"justification\" + iFrameName;\n");
		// The left-align button names "next" as its next button and is followed by an arrow button
		// with the same id that opens the alignment menu.
		addImageButton(buf, "buttonTag", "MSG_ALIGNLEFT_BTN", "justifyleft", "", "justifyleftmenu.gif", "next", false);
		addEventButton(buf, "buttonTag", "MSG_CHOOSEALIGNMENT_BTN", "buttonTag", false);

		addTextImageMenuActionItem(buf, "justifyleft", "MSG_ALIGNLEFT_BTN", "justifyleft.gif");
		addTextImageMenuActionItem(buf, "justifycenter", "MSG_CENTER_BTN", "justifycenter.gif");
		addTextImageMenuActionItem(buf, "justifyright", "MSG_ALIGNRIGHT_BTN", "justifyright.gif");
		addTextImageMenuActionItem(buf, "justifyfull", "MSG_JUSTIFY_BTN", "justifyfull.gif");

		addMenu(buf, "buttonTag");

		// These ids are quoted literals and do not go through buttonTag.
		addImageButton(buf, "list", "MSG_LIST_BTN", "insertunorderedlist", "", "list.gif", "", true);
		addImageButton(buf, "numberedlist", "MSG_NUMBEREDLIST_BTN", "insertorderedlist", "", "numbered_list.gif", "", true);

		addImageButton(buf, "indent", "MSG_INDENT_BTN", "indent", "", "indent.gif", "", true);
		addImageButton(buf, "outdent", "MSG_OUTDENT_BTN", "outdent", "", "outdent.gif", "", true);
	}

	protected void addColorPalletMenu(StringBuffer buf) {
		buf.append(" buttonTag = \"forecolor\" + iFrameName;\n");
		// The argument string is passed to FmtActionObject as the command argument for the text
		// colour action; "next" chains to the arrow button added right after.
		addImageButton(buf, "buttonTag", "MSG_TEXTCOLOR_BTN", "forecolor", "this.firstChild.style.backgroundColor", "forecolor.gif", "next", false);
		// Both colour buttons use the same hiliteSwatch swatch name.
		addImageObjectButton(buf, "buttonTag", "MSG_CHOOSETEXTCOLOR_BTN", "hiliteSwatch");
		addCollorPaletteMenuItem(buf, "buttonTag", "forecolor");
		addMenu(buf, "buttonTag");

		buf.append(" buttonTag = \"backcolor\" + iFrameName;\n");
		addImageButton(buf, "buttonTag", "MSG_HIGHLIGHTCOLOR_BTN", "backcolor", "this.firstChild.style.backgroundColor", "backcolor.gif", "next", false);
		addImageObjectButton(buf, "buttonTag", "MSG_CHOOSEHIGHLIGHTCOLOR_BTN", "hiliteSwatch");
		addCollorPaletteMenuItem(buf, "buttonTag", "backcolor");
		addMenu(buf, "buttonTag");

	}

	/**
	 * Builds a clipboard button and arrow that share one id, followed by a menu of editing
	 * commands.
	 */
	protected void addClipboardMenu(StringBuffer buf) {
		buf.append(" buttonTag = \"clipboard\" + iFrameName;\n");
		addImageEventButton(buf, "buttonTag", "MSG_CLIPBOARD_BTN", "buttonTag", "clipboard.gif", false);
		addEventButton(buf, "buttonTag", "MSG_CLIPBOARD_BTN", "buttonTag", false);
		addTextImageMenuItem(buf, "undo", "MSG_UNDO_BTN", "undo.gif");
		addTextImageMenuItem(buf, "redo", "MSG_REDO_BTN", "redo.gif");
		// This check runs in the browser, so cut, copy, paste and remove-format items are added
		// only when the client reports MSIE. The server always emits them.
		buf.append(" if( g_clientInfo.isBrowser(ClientInfo.MSIE) ) \n { \n");
		addTextImageMenuItem(buf, "cut", "MSG_CUT_BTN", "cut.gif");
		addTextImageMenuItem(buf, "copy", "MSG_COPY_BTN", "copy.gif");
		addTextImageMenuItem(buf, "paste", "MSG_PASTE_BTN", "paste.gif");
		buf.append(" }\n");
		addTextImageMenuItem(buf, "delete", "MSG_DELETE_BTN", "delete.gif");
		buf.append(" if( g_clientInfo.isBrowser(ClientInfo.MSIE) ) \n { \n");
		addTextImageMenuItem(buf, "removeformat", "MSG_REMOVEFONTSTYLES_BTN", "removeformat.gif");
		buf.append(" }\n");
		addTextImageMenuItem(buf, "selectall", "MSG_SELECTALL_BTN", "selectall.gif");
		addMenu(buf, "buttonTag");
	}

	/**
	 * Must run inside the script block opened by displayIFrame: the block is closed here, and the
	 * emitted calls use the control variable created there. Toolbar order follows the order of the
	 * checks below.
	 */
	protected void addToolbar(StringBuffer buf, String controlName) {
		// Declared before any helper output, because every emitted button and menu refers to
		// iFrameName.
		buf.append(" var iFrameName = control.controlIFrame.name;\n");
		buf.append(" var iFrameNameHidden = '").append(getControl().getElementName()).append("';");

		RichTextEditor control = (RichTextEditor) getControl();

		buf.append("control.addToolbarSpacer();\n");

		if (control.getHasFonts())
			addFontMenu(buf);

		if (control.getHasCharFormatting())
			addCharFormattingButtons(buf);

		if (control.getHasParaFormatting())
			addParaFormattingMenu(buf);

		// The colour menus have no flag of their own and appear only together with character
		// formatting.
		if (control.getHasCharFormatting())
			addColorPalletMenu(buf);

		// Written inline: the button runs a SpellCheckObject on the iframe, and the image name is
		// not adjusted for right-to-left locales.
		if (control.getHasSpellcheck()) {
			String text = control.getNlsResourceBundle().getString("MSG_CHECKSPELLING_BTN", LocaleService.getLocale());
			buf.append(" control.addActionButton(  new ImageButton(\"spelling\", \"").append(text).append("\",\n");
			buf.append(" \"\", new SpellCheckObject(iFrameName),\n");
			buf.append(" \"spellcheck.gif\", \"\") ); \n");
		}

		if (control.getHasClipboard())
			addClipboardMenu(buf);

		// The "true" here is the events argument, written as a raw script value.
		if (control.getHasImages())
			addImageButton(buf, "image", "MSG_INSERTIMAGE_BTN", "insertimage", "", "image.gif", "true", "", true);

		if (control.getHasLinks())
			addImageButton(buf, "createlink", "MSG_INSERTLINK_BTN", "createlink", "", "link.gif", "true", "", true);

		buf.append("control.addToolbarSpacer();\n");
		buf.append("</script>\n");

		// The table and row ids embed the control name, so several editors on one page keep
		// separate toolbars.
		buf.append("<table id=\"toolbarTable__").append(controlName).append("\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
		buf.append("<tr id=\"toolbar__toolbarTable__").append(controlName).append("\" class=\"rte_toolbar\">\n");
		buf.append("<script type=\"text/javascript\">\n");
		buf.append("control.actionButtons.generateHTML( document );\n");
		// Guarded by the same flag as addColorPalletMenu, because the forecolor and backcolor
		// buttons exist only when that menu was emitted.
		if (control.getHasCharFormatting()) {
			buf.append("document.getElementById(\"forecolorRTE_\" + control.name).firstChild.style.backgroundColor = iDefaultSwatchForecolor\n");
			buf.append("document.getElementById(\"backcolorRTE_\" + control.name).firstChild.style.backgroundColor = iDefaultSwatchBackcolor\n");
		}
		buf.append("control.menus.generateHTML( document );");
		buf.append("</script>\n");
		// A trailing cell that fills the remaining row width and calls clearToolbar when clicked.
		buf.append("			<td width=\"100%\" onclick=\"clearToolbar()\"></td>\n");
		buf.append("		</tr>\n");
		buf.append("</table>\n");
	}

	/**
	 * The iframe is named and identified "RTE_" plus the control name and loads richtexteditor.jsp
	 * under the application's context path.
	 */
	protected void addRTEFrame(StringBuffer buf, String controlName) {
		String toolTip = ((RichTextEditor) getControl()).getToolTip();
		String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();

		buf.append("<iframe name=\"RTE_").append(controlName).append("\"");
		buf.append(" id=\"RTE_").append(controlName).append("\"");

		if (toolTip != null)
			buf.append(" title='").append(toolTip).append("'");

		buf.append(" scrolling=\"auto\"");
		buf.append(" frameborder=\"1\"");
		buf.append(" marginwidth=\"4\" marginheight=\"4\" class=\"rte\" font-size=\"100%\" ");
		buf.append(" src=\"").append(contextPath).append("/wdk/richtexteditor.jsp").append("\"");
		buf.append("></iframe>");
		buf.append("<br>");
	}

	protected boolean browserSupportsDesignMode() {
		return false;
	}

	/**
	 * textKey supplies a message template; its %1 and %2 are replaced by the texts of textKey2 and
	 * textKey3. For example, "Use %1 for %2" becomes "Use A for B" when those keys resolve to A
	 * and B.
	 */
	private void displayRichTextError(String textKey, String textKey2, String textKey3, StringBuffer pageBuf) {
		RichTextEditor control = (RichTextEditor) getControl();

		String text1 = control.getNlsResourceBundle().getString(textKey, LocaleService.getLocale());
		String text2 = control.getNlsResourceBundle().getString(textKey2, LocaleService.getLocale());
		String text3 = control.getNlsResourceBundle().getString(textKey3, LocaleService.getLocale());

		text1 = StringUtil.replace(text1, "%1", text2);
		text1 = StringUtil.replace(text1, "%2", text3);

		String controlName = control.getElementName();
		// The span id is keyed by the control name, so each editor gets its own message element.
		pageBuf.append("<div><span id=\"RICHTEXTEDITORERORRSPAN_").append(controlName).append("\">");
		pageBuf.append(text1).append("</span></div>\n");
	}

	@Override
	protected void renderEnd(JspWriter writer) throws IOException {
		// setSpellChecker runs before the visibility check, so the spellcheck attribute is reset
		// even when nothing is rendered.
		RichTextEditor control = (RichTextEditor) getControl();
		setSpellChecker();
		if (control.isVisible()) {
			StringBuffer pageBuf = new StringBuffer(128);

			// If the usePlainTextEditor preference is true, show the plain text editor,
			// or the content read-only when it contains formatting tags.
			if (RichTextEditor.usePlainTextEditor()) {
				String textKey1 = null;
				String textKey2 = null;

				// Portal with a supported browser uses the portal messages. Portal with an
				// unsupported browser uses the portal-or-browser messages. A non-portal page with
				// an unsupported browser uses the browser messages. A non-portal page with a
				// supported browser leaves both keys null.
				if (RichTextEditor.isPortalEnvironment()) {
					if (RichTextEditor.isUsingSupportedBrowser()) {
						textKey1 = "MSG_YOUR_PORTAL";
						textKey2 = "MSG_COMPLETE_APPLICATION";
					} else {
						textKey1 = "MSG_YOUR_PORTAL_OR_YOUR_BROWSER";
						textKey2 = "MSG_COMPLETE_APPLICATION_WITH_SUPPORT_BROWSER";
					}
				} else
					if (!RichTextEditor.isUsingSupportedBrowser()) {
						textKey1 = "MSG_YOUR_BROWSER";
						textKey2 = "MSG_SUPPORTED_BROWSER";
					}

				// Content without formatting tags is shown as an editable textarea. The message is
				// skipped only when all accessibility options are enabled.
				if (!control.getHasFormattingTag()) {
					String textKey3 = "MSG_USE_PLAIN_TEXT_EDITOR";
					if (!AccessibilityService.isAllAccessibilitiesEnabled())
						displayRichTextError(textKey3, textKey1, textKey2, pageBuf);
					displayPlainTextEditor(pageBuf);
				} else {
					// Content with formatting tags always gets the message and is shown rendered
					// in a div instead of a textarea.
					String textKey3 = "MSG_CAN_NOT_EDIT_USING_RICH_TEXT_EDITOR";
					displayRichTextError(textKey3, textKey1, textKey2, pageBuf);
					displayInlineDiv(pageBuf);
				}
			} else
				displayIFrame(pageBuf);

			// Written in one print call; an invisible control writes nothing.
			writer.print(pageBuf.toString());
		}
	}

	/**
	 * The textarea uses the element name, so it submits the value under the same field name the
	 * hidden input uses in iframe mode.
	 */
	private void displayPlainTextEditor(StringBuffer pageBuf) {
		RichTextEditor control = (RichTextEditor) getControl();
		String controlName = control.getElementName();
		// A read-only control adds readonly="true"; the size is fixed at 8 rows by 80 columns.
		boolean enabled = !control.getReadOnly();

		pageBuf.append("<textarea wrap name=\"").append(controlName).append("\" ");
		if (control.getToolTip() != null) {
			pageBuf.append("title=\"").append(control.getToolTip()).append("\" ");
		}
		if (!enabled)
			pageBuf.append("readonly=\"true\" ");

		pageBuf.append("rows=8 cols=80>");

		String rteValue = control.getValue();
		// The value is escaped with formatAttribute, and a null value leaves the textarea empty.
		if (rteValue != null)
			pageBuf.append(formatAttribute(rteValue));

		pageBuf.append("</textarea>");
	} //end of displayPlainTextEditor

	/**
	 * Writes the stored value inside a div with class "norte" and writes nothing when the value is
	 * null.
	 */
	private void displayInlineDiv(StringBuffer pageBuf) {
		RichTextEditor control = (RichTextEditor) getControl();

		String rteValue = control.getValue();
		if (rteValue != null) {
			pageBuf.append("<div class=\"norte\">");
			pageBuf.append(rteValue);
			pageBuf.append("</div>");
		}

	}

	/**
	 * Emission order matters. First comes the initially hidden design-mode message and the hidden
	 * input, then the one-time script include. Next the script block creates the client control,
	 * registers the init and submit handlers, and appends the toolbar. The iframe comes last.
	 */
	private void displayIFrame(StringBuffer pageBuf) {
		RichTextEditor control = (RichTextEditor) getControl();
		String controlName = control.getElementName();
		boolean enabled = !control.getReadOnly();

		String text = control.getNlsResourceBundle().getString("MSG_BROWSER_DESIGN_MODE", LocaleService.getLocale());
		pageBuf.append("<div><span id=\"DESIGNERORRSPAN_").append(controlName).append("\" style=\"display: none;\">");
		pageBuf.append(text).append("</span></div>\n");

		addHiddenControl(pageBuf);
		addInitalizationCallbacks(pageBuf);
		// Base URL for the button images, handed to the client control's constructor.
		String baseDir = Form.makeUrl(getForm().getPageContext().getRequest(), "wdk/images/richtext");

		pageBuf.append("<script type=\"text/javascript\">\n");
		pageBuf.append("	var control = new RTEControlDefaultImpl( '").append(controlName);
		pageBuf.append("', '").append(baseDir).append("' );\n");

		// Per-control handler functions are pushed onto the global gInitHandlers and
		// gSubmitHandlers arrays. Several editors on one page therefore each register their own
		// pair.
		pageBuf.append("	function InitHandler_").append(controlName).append("()\n	{\n");
		pageBuf.append("		g_initializeIFrame('").append(controlName);
		// The enabled boolean is appended as a bare true or false script literal.
		pageBuf.append("', ").append(enabled);
		pageBuf.append(" );\n");
		pageBuf.append("	}\n").append("	gInitHandlers[gInitHandlers.length] = InitHandler_").append(controlName).append(";\n");

		pageBuf.append("	function SubmitHandler_").append(controlName).append("()\n	{\n");
		pageBuf.append("		g_copyContent('").append(controlName).append("');\n");
		pageBuf.append("	}\n").append("	gSubmitHandlers[gSubmitHandlers.length] = SubmitHandler_").append(controlName).append(";\n");

		addToolbar(pageBuf, controlName);
		addRTEFrame(pageBuf, controlName);

	} //end of displayIFrame

	/**
	 * Windows platforms (WIN, WIN2K, WINNT, WINXP) get "true" and everything else "false". This
	 * overwrites any hasSpellcheck attribute set on the page.
	 */
	protected void setSpellChecker() {
		ClientInfo clientInfo = ClientInfoService.getInfo();
		if (clientInfo.isPlatform(ClientInfo.WIN) ||
				clientInfo.isPlatform(ClientInfo.WIN2K) ||
				clientInfo.isPlatform(ClientInfo.WINNT) ||
				clientInfo.isPlatform(ClientInfo.WINXP))
			setHasSpellcheck("true");
		else
			setHasSpellcheck("false");
	}

	/**
	 * Returns true only when both config elements exist and their child values equal exactly
	 * "true". This is case-sensitive, so "TRUE" yields false, unlike the parseBoolean used for tag
	 * attributes. A missing plugin element or a non-"true" enabled value returns before the second
	 * lookup.
	 */
	private boolean isSpellCheckSupported() {
		boolean pluginEnabled = false;

		IConfigElement pluginsEle = ConfigService.getConfigLookup().lookupElement(PLUGINS_CONFIG_PATH, Context.getApplicationContext());
		if (pluginsEle == null)
			return pluginEnabled;
		else {
			String hasPlugin = pluginsEle.getChildValue(ENABLED_ELEM);
			if (hasPlugin == null || !hasPlugin.equals("true")) {
				return pluginEnabled;
			} else {
				pluginEnabled = true;
			}
		}

		// NOw check if the spell checker is enabled..
		IConfigElement rtePluginEle = ConfigService.getConfigLookup().lookupElement(RTE_CONFIG_PATH, Context.getApplicationContext());
		if (rtePluginEle == null)
			return false;
		else {
			String spellCheckerEnabled = rtePluginEle.getChildValue(SPELLCHECKER_ENABLED_ELEM);
			if (spellCheckerEnabled == null || !spellCheckerEnabled.equals("true")) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Applies only to right-to-left locales and otherwise returns the name unchanged. For
	 * "bold.gif" it probes the button image folder for "bold_rtl.gif" and returns that name only
	 * when ResourceFileUtil finds it.
	 */
	private String getLocaleSpecificImage(String fileName) {
		if (LocaleService.isRightToLeftLocale()) {
			// use the "_rtl" variant of the image when such a resource exists
			int ix = fileName.lastIndexOf('.');
			// A name without a dot gets the suffix at the end, so "arrow" becomes "arrow_rtl".
			if (ix == -1)
				ix = fileName.length();
			StringBuffer rtlFileName = new StringBuffer(fileName).insert(ix, RTL_SUFFIX);
			String imagePath = Form.makeUrl(getForm().getPageContext().getRequest(), "wdk/images/richtext/buttons/");
			StringBuffer rtlImagePath = new StringBuffer(imagePath);
			rtlImagePath.append(rtlFileName);
			String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
			if (ResourceFileUtil.resourceExists(rtlImagePath.toString(), contextPath)) {
				fileName = rtlFileName.toString();
			}
		}
		return fileName;
	}

} //end of RichTextEditorTag
