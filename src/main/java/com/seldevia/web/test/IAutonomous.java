package com.seldevia.web.test;

/**
 * A simple interface for expressing whether an object can be executed as part of a TestSuite or as a
 * standalone TestCase. It is valid for an object not described explicitly by TestSuite or TestCase
 * to claim to be a member of a TestSuite.
 */
public interface IAutonomous {
	/**
	 * Whether this object can run as a test case.
	 */
	boolean asTestCase();

	/**
	 * Whether this object can run as part of a test suite.
	 */
	boolean asTestSuite();
}
