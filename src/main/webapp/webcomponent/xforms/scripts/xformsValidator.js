/*
 * The checks of an XForms input in the browser (XFormsTag includes this script; the page then sets
 * the messages, XFormsValidator.errMsg_..., from the form's strings).
 *
 * An input's value change calls XFormsValidator.run(field, showCustomErrMsg, checks, elementId[,
 * serverCall]) (XFormsInputControlTag, XFormsSelectControlTag). The checks are those of
 * XFormsControl.getValueChangeJSFunction, "name::argument" joined by "||":
 *   validateDatatype::<type>, minLength::<n>, maxLength::<n>, pattern::<regular expression>,
 *   minValue::<type>::<n>, maxValue::<type>::<n>, startDate::<date>, endDate::<date>,
 *   startDateTime::<date and time>, endDateTime::<date and time>.
 * An empty value passes them (whether a value is required is the server's check). A refused value
 * shows the element's alert icon (<elementId>___E_ICON), puts the check's message into the
 * element's message (<elementId>___E; kept when the form gives its own alert, showCustomErrMsg
 * "true"), marks the field and shows the message (XFormsErrorTip); an accepted value hides them
 * and then runs the server call (an inline event, xformsPostInlineServerEvent).
 */

var XFormsValidator = {
    idSuffix_ErrorMsg: "___E",
    idSuffix_ErrorMsg_Icon: "___E_ICON",
    ERROR_BORDER: "1px solid #DD7870",

    EMPTY_DATE_STRING: "",
    errMsg_validateDataType_byte: "",
    errMsg_validateDataType_short: "",
    errMsg_validateDataType_int: "",
    errMsg_validateDataType_long: "",
    errMsg_validateDataType_integer: "",
    errMsg_validateDataType_float: "",
    errMsg_validateDataType_double: "",
    errMsg_validateDataType_date: "",
    errMsg_validateDataType_dateTime: "",
    errMsg_validateDataType_boolean: "",
    errMsg_validateDataType_anyURI: "",
    errMsg_pattern: "",
    errMsg_minLength: "",
    errMsg_maxLength: "",
    errMsg_minValue: "",
    errMsg_maxValue: "",
    errMsg_startDate: "",
    errMsg_endDate: "",
    errMsg_startDateTime: "",
    errMsg_endDateTime: "",
    errMsg_generic: "",

    /** Checks the field's value; true when every check passes. */
    run: function(field, showCustomErrMsg, checks, elementId, serverCall)
    {
        var message = XFormsValidator.check(field.value, checks);
        XFormsValidator.showResult(field, elementId, message, showCustomErrMsg == "true");
        if (message == null && serverCall)
            new Function(serverCall).call(field);
        return message == null;
    },

    /** The message of the first check the value fails, or null. */
    check: function(value, checks)
    {
        if (value == null || value.length == 0 || !checks)
            return null;
        var list = checks.split("||");
        for (var i = 0; i < list.length; i++)
        {
            var parts = list[i].split("::");
            var name = parts[0];
            var arg = parts.slice(1).join("::");
            var message = null;
            if (name == "validateDatatype")
                message = XFormsValidator.validateDatatype(value, arg);
            else if (name == "minLength" && value.length < parseInt(arg, 10))
                message = XFormsValidator.errMsg_minLength;
            else if (name == "maxLength" && value.length > parseInt(arg, 10))
                message = XFormsValidator.errMsg_maxLength;
            else if (name == "pattern" && !new RegExp("^(?:" + arg + ")$").test(value))
                message = XFormsValidator.errMsg_pattern;
            else if (name == "minValue" && !(parseFloat(value) >= parseFloat(parts[2])))
                message = XFormsValidator.errMsg_minValue;
            else if (name == "maxValue" && !(parseFloat(value) <= parseFloat(parts[2])))
                message = XFormsValidator.errMsg_maxValue;
            else if (name == "startDate" && XFormsValidator.compareDates(XFormsDateHelper.parseDate(value), XFormsDateHelper.parseDate(arg)) < 0)
                message = XFormsValidator.errMsg_startDate;
            else if (name == "endDate" && XFormsValidator.compareDates(XFormsDateHelper.parseDate(value), XFormsDateHelper.parseDate(arg)) > 0)
                message = XFormsValidator.errMsg_endDate;
            else if (name == "startDateTime" && XFormsValidator.compareDates(XFormsDateHelper.parseDateTime(value), XFormsDateHelper.parseDateTime(arg)) < 0)
                message = XFormsValidator.errMsg_startDateTime;
            else if (name == "endDateTime" && XFormsValidator.compareDates(XFormsDateHelper.parseDateTime(value), XFormsDateHelper.parseDateTime(arg)) > 0)
                message = XFormsValidator.errMsg_endDateTime;
            if (message != null)
                return message.length > 0 ? message : XFormsValidator.errMsg_generic;
        }
        return null;
    },

    /** The message of a value that is not of the data type, or null (a type without a check: null). */
    validateDatatype: function(value, type)
    {
        var limits = { "byte": 128, "short": 32768, "int": 2147483648 };
        var ok = true;
        if (type == "byte" || type == "short" || type == "int" || type == "long" || type == "integer")
        {
            ok = /^[+-]?\d+$/.test(value);
            if (ok && limits[type] != null)
                ok = parseInt(value, 10) >= -limits[type] && parseInt(value, 10) < limits[type];
            if (ok && type == "long")
                ok = Math.abs(parseFloat(value)) < 9223372036854775808;
        }
        else if (type == "float" || type == "double" || type == "decimal")
            ok = /^[+-]?(\d+\.?\d*|\.\d+)([eE][+-]?\d+)?$/.test(value);
        else if (type == "date")
            ok = XFormsDateHelper.parseDate(value) != null;
        else if (type == "dateTime")
            ok = XFormsDateHelper.parseDateTime(value) != null;
        else if (type == "boolean")
            ok = value == "true" || value == "false" || value == "1" || value == "0";
        else if (type == "anyURI")
            ok = !/\s/.test(value);
        if (ok)
            return null;
        var message = XFormsValidator["errMsg_validateDataType_" + (type == "decimal" ? "double" : type)];
        return message != null ? message : XFormsValidator.errMsg_generic;
    },

    /** a before b: negative; unknown dates compare as equal. */
    compareDates: function(a, b)
    {
        if (a == null || b == null)
            return 0;
        return a.getTime() - b.getTime();
    },

    /** Shows the refusal (message not null) on the element's icon, message and field, or hides it. */
    showResult: function(field, elementId, message, bCustomMessage)
    {
        var icon = document.getElementById(elementId + XFormsValidator.idSuffix_ErrorMsg_Icon);
        var messageElement = document.getElementById(elementId + XFormsValidator.idSuffix_ErrorMsg);
        if (field.xformsBorder == null)
            field.xformsBorder = field.style.border || "";
        if (message != null)
        {
            if (messageElement != null && !bCustomMessage)
            {
                messageElement.innerHTML = "";
                messageElement.appendChild(document.createTextNode(message));
            }
            if (icon != null)
                icon.style.display = "inline";
            field.style.border = XFormsValidator.ERROR_BORDER;
            XFormsErrorTip.show(elementId);
        }
        else
        {
            if (icon != null)
                icon.style.display = "none";
            field.style.border = field.xformsBorder;
            XFormsErrorTip.hide();
        }
    }
};
