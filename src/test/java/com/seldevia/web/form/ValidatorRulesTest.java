package com.seldevia.web.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.form.control.validator.CompareValidator;
import com.seldevia.web.form.control.validator.DateValidator;
import com.seldevia.web.form.control.validator.InputMaskValidator;
import com.seldevia.web.form.control.validator.MultiValuesRequiredFieldValidator;
import com.seldevia.web.form.control.validator.PasswordRequiredFieldValidator;
import com.seldevia.web.form.control.validator.RangeValidator;
import com.seldevia.web.form.control.validator.RegExpValidator;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.form.control.validator.UTF8StringLengthValidator;

import org.junit.Test;

/**
 * The validator controls as a form uses them: each checks the control it names (in the row of its
 * own index), and the form is valid only when every validator is.
 */
public class ValidatorRulesTest
{
    private final Form m_form = new Form();

    /** a control of the form, contained in it as the page's tags place it */
    private <T extends Control> T control(String name, int index, Class<T> cls)
    {
        T control = cls.cast(m_form.createControl(name, index, cls));
        control.setContainer(m_form);
        return control;
    }

    private Text text(String name, String value)
    {
        Text text = control(name, 0, Text.class);
        text.setValue(value);
        return text;
    }

    private <T extends BaseValidator> T validator(Class<T> cls, String controlName)
    {
        T validator = control("v" + cls.getSimpleName() + controlName, 0, cls);
        validator.setControlToValidate(controlName);
        return validator;
    }

    private static boolean valid(BaseValidator validator)
    {
        validator.validate();
        return validator.getIsValid();
    }

    @Test
    public void formIsValidOnlyWhenEveryEnabledValidatorPasses()
    {
        Text name = text("name", "  ");
        Text code = text("code", "ab1");
        RequiredFieldValidator required = validator(RequiredFieldValidator.class, "name");
        validator(RegExpValidator.class, "code").setExpression("[A-Z]{2}[0-9]+");

        m_form.validate();
        assertFalse(m_form.getIsValid());
        assertFalse(required.getIsValid());

        name.setValue("Smith");
        m_form.validate();
        assertFalse(m_form.getIsValid());

        code.setValue("AB12");
        m_form.validate();
        assertTrue(m_form.getIsValid());

        // a disabled validator does not hold the form back
        name.setValue("");
        required.setEnabled(false);
        m_form.validate();
        assertTrue(m_form.getIsValid());
    }

    @Test
    public void validatorChecksTheControlInTheRowOfItsIndex()
    {
        control("cell", 0, Text.class).setValue("filled");
        control("cell", 1, Text.class).setValue("");
        RequiredFieldValidator row0 = control("v", 0, RequiredFieldValidator.class);
        RequiredFieldValidator row1 = control("v", 1, RequiredFieldValidator.class);
        RequiredFieldValidator row2 = control("v", 2, RequiredFieldValidator.class);
        row0.setControlToValidate("cell");
        row1.setControlToValidate("cell");
        row2.setControlToValidate("cell");
        assertTrue(valid(row0));
        assertFalse(valid(row1));
        // no control in its row: the one of row 0
        assertTrue(valid(row2));
    }

    @Test
    public void requiredFieldsOfEachKind()
    {
        control("label", 0, Label.class);
        assertTrue(valid(validator(RequiredFieldValidator.class, "label")));

        // a password field is required only while it is shown and enabled
        Password password = control("password", 0, Password.class);
        PasswordRequiredFieldValidator passwordRequired = validator(PasswordRequiredFieldValidator.class, "password");
        assertFalse(valid(passwordRequired));
        password.setVisible(false);
        assertTrue(valid(passwordRequired));
        password.setVisible(true);
        password.setEnabled(false);
        assertTrue(valid(passwordRequired));

        // a date input is required until a date is set
        DateInput date = control("date", 0, DateInput.class);
        RequiredFieldValidator dateRequired = validator(RequiredFieldValidator.class, "date");
        assertFalse(valid(dateRequired));
        date.setValue(new java.util.Date());
        assertTrue(valid(dateRequired));
    }

    @Test
    public void aDateMustExistInTheCalendar()
    {
        DateInput date = control("day", 0, DateInput.class);
        date.setValue(new java.util.GregorianCalendar(2023, java.util.Calendar.MARCH, 1).getTime());
        DateValidator validator = validator(DateValidator.class, "day");
        assertTrue(valid(validator));
        date.setMonth(2);
        date.setDay(30);
        assertFalse(valid(validator));
    }

    @Test
    public void regularExpressionMustMatchTheWholeValue()
    {
        Text number = text("number", "12a");
        RegExpValidator regexp = validator(RegExpValidator.class, "number");
        regexp.setExpression("[0-9]+");
        assertFalse(valid(regexp));
        // an empty value is left to a required field validator
        number.setValue("");
        assertTrue(valid(regexp));
        // a bad expression fails, with the parser's message as the error message
        number.setValue("1");
        regexp.setExpression("[0-9");
        assertFalse(valid(regexp));
        assertTrue(regexp.getErrorMessage().contains("RESyntaxException"));
    }

    @Test
    public void rangeBoundsAreInclusiveAndMayComeFromControls()
    {
        Text value = text("value", "10");
        RangeValidator range = validator(RangeValidator.class, "value");
        range.setMinimumValue("1");
        range.setMaximumValue("10");
        assertTrue(valid(range));
        value.setValue("11");
        assertFalse(valid(range));
        value.setValue("ten");
        assertFalse(valid(range));

        // a bound control's value takes the place of the fixed bound
        text("max", "20");
        range.setMaximumValueControl("max");
        value.setValue("11");
        assertTrue(valid(range));

        range.setValidationType(RangeValidator.VALIDATION_TYPE_STRING);
        range.setMinimumValue("b");
        range.setMaximumValueControl(text("maxString", "d"));
        value.setValue("ca");
        assertTrue(valid(range));
        value.setValue("da");
        assertFalse(valid(range));

        range.setValidationType(RangeValidator.VALIDATION_TYPE_DOUBLE);
        range.setMinimumValue("0.5");
        range.setMaximumValueControl(text("maxDouble", "1.5"));
        value.setValue("1.25");
        assertTrue(valid(range));

        // without both bounds there is no range to check
        range.setMinimumValue(null);
        value.setValue("99");
        assertTrue(valid(range));
        try
        {
            range.setValidationType("date");
            fail("unknown type accepted");
        }
        catch (IllegalArgumentException e)
        {
            assertEquals(RangeValidator.VALIDATION_TYPE_DOUBLE, range.getValidationType());
        }
    }

    @Test
    public void aDoubleRangeRefusesANumberFollowedByLetters()
    {
        Text value = text("value", "1abc");
        RangeValidator range = validator(RangeValidator.class, "value");
        range.setValidationType(RangeValidator.VALIDATION_TYPE_DOUBLE);
        range.setMinimumValue("0.5");
        range.setMaximumValue("1.5");
        assertFalse(valid(range));
        value.setValue("1");
        assertTrue(valid(range));
    }

    @Test
    public void compareWithAnotherControlOrAFixedValue()
    {
        text("password", "secret");
        Text confirm = text("confirm", "Secret");
        CompareValidator same = validator(CompareValidator.class, "confirm");
        same.setValidationType(CompareValidator.VALIDATION_TYPE_STRING);
        same.setCompareControl("password");
        assertFalse(valid(same));
        confirm.setValue("secret");
        assertTrue(valid(same));

        Text count = text("count", "9");
        CompareValidator atLeast = validator(CompareValidator.class, "count");
        atLeast.setOperator(CompareValidator.OPERATOR_GREATER_THAN_EQUAL);
        atLeast.setCompareValue("10");
        assertFalse(valid(atLeast));
        count.setValue("10");
        assertTrue(valid(atLeast));
        count.setValue("1O");
        assertFalse(valid(atLeast));
        try
        {
            atLeast.setOperator(">=");
            fail("unknown operator accepted");
        }
        catch (IllegalArgumentException e)
        {
            assertEquals(CompareValidator.OPERATOR_GREATER_THAN_EQUAL, atLeast.getOperator());
        }
    }

    @Test
    public void inputMaskNeedsEveryPositionAndItsLiterals()
    {
        Text value = text("phone", "12-AB");
        InputMaskValidator mask = validator(InputMaskValidator.class, "phone");
        mask.setMask("##-UU");
        assertTrue(valid(mask));
        String[] invalid = { "12-Ab", "12/AB", "12-A", "12-ABC" };
        for (String s : invalid)
        {
            value.setValue(s);
            assertFalse(s, valid(mask));
        }
        // positions not filled in by the browser's mask come as NUL characters
        value.setValue("12-AB\u0000\u0000");
        assertTrue(valid(mask));
        // an escaped mask character is a literal
        mask.setMask("\\##A");
        value.setValue("#1z");
        assertTrue(valid(mask));
        value.setValue("11z");
        assertFalse(valid(mask));
    }

    @Test
    public void byteLengthIsCountedInUtf8()
    {
        Text value = text("title", "aé");
        UTF8StringLengthValidator length = validator(UTF8StringLengthValidator.class, "title");
        length.setMaxByteLength(3);
        assertTrue(valid(length));
        value.setValue("éé");
        assertFalse(valid(length));
        length.setMaxByteLength(-1);
        assertTrue(valid(length));
    }

    @Test
    public void repeatingValuesMustAllBeFilledIn()
    {
        ListBox list = control("keywords", 0, ListBox.class);
        MultiValuesRequiredFieldValidator required = validator(MultiValuesRequiredFieldValidator.class, "keywords");
        assertFalse(valid(required));
        Option first = (Option)m_form.createControl("kw", 0, Option.class);
        first.setValue("alpha");
        first.setContainer(list);
        assertTrue(valid(required));
        Option second = (Option)m_form.createControl("kw", 1, Option.class);
        second.setValue("");
        second.setContainer(list);
        assertFalse(valid(required));
    }
}
