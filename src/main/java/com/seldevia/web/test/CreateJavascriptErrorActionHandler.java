package com.seldevia.web.test;

/**
 * Special form of the clientside failure action that has more detail
 * specific to javascript errors.
 */
public class CreateJavascriptErrorActionHandler extends CreateClientSideFailureActionHandler {
	CreateJavascriptErrorActionHandler(TestCaseDriver driver) {
		super(driver, "createJavascriptErrorAction");
	}

	/**
	 * Keeps the parent's flow and changes only the message prefix.
	 */
	protected String getErrorMessage(String failure) {
		return "A javascript error occurred while running the test case: " + " " + failure;
	}
}
