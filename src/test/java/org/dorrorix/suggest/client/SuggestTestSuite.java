package org.dorrorix.suggest.client;

import com.google.gwt.junit.tools.GWTTestSuite;

import junit.framework.Test;

/** All tests in one suite, so GWT compiles the test module once for them all. */
public class SuggestTestSuite extends GWTTestSuite {

	public static Test suite() {
		GWTTestSuite suite = new GWTTestSuite("Widgets of org.dorrorix.Suggest");
		suite.addTestSuite(AbstractSearchBoxTest.class);
		suite.addTestSuite(SearchSuggestOracleTest.class);
		suite.addTestSuite(OntologyDropdownBaseTest.class);
		return suite;
	}
}
