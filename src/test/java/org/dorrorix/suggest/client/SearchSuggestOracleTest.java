package org.dorrorix.suggest.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestOracleTest extends GWTTestCase {

	public String getModuleName() {
		return "org.dorrorix.Suggest";
	}

	private static List<String> scriptSources() {
		List<String> sources = new ArrayList<String>();
		NodeList<Element> scripts = Document.get().getElementsByTagName("script");
		for (int i = 0; i < scripts.getLength(); i++) {
			sources.add(scripts.getItem(i).getAttribute("src"));
		}
		return sources;
	}

	public void testRequestAndResponseReachTheRequestsCallback() {
		String base = GWT.getModuleBaseURL() + "none/";
		SearchSuggestOracle oracle = new SearchSuggestOracle(base);
		final SuggestOracle.Request request = new SuggestOracle.Request("cell line", 5);
		final List<SuggestOracle.Response> responses = new ArrayList<SuggestOracle.Response>();
		oracle.requestSuggestions(request, new SuggestOracle.Callback() {
			public void onSuggestionsReady(SuggestOracle.Request req, SuggestOracle.Response response) {
				assertSame(request, req);
				responses.add(response);
			}
		});
		String url = base + "suggest?callback=__search_suggest_callback0&id=0&q=\"cell+line\""
				+ "&callback=__search_suggest_callback0";
		assertTrue(scriptSources().toString(), scriptSources().contains(url));

		oracle.handle(JSONParser.parseStrict("{\"id\": \"1\", \"suggestions\": []}").isObject().getJavaScriptObject());
		oracle.handle(JSONParser.parseStrict("{\"id\": \"x\", \"suggestions\": []}").isObject().getJavaScriptObject());
		assertTrue(responses.isEmpty());

		oracle.handle(JSONParser.parseStrict("{\"id\": \"0\", \"suggestions\": ["
				+ "\"<b>Cell</b> line<script>x</script>\", \"Cell line\", \"http://x/1\","
				+ "\"<b>Cell</b>\", \"Cell\", \"http://x/2\"]}").isObject().getJavaScriptObject());
		assertEquals(1, responses.size());
		List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
		for (SuggestOracle.Suggestion s : responses.get(0).getSuggestions()) {
			suggestions.add((SearchSuggestion) s);
		}
		assertEquals(2, suggestions.size());
		assertEquals("<b>Cell</b> line&lt;script&gt;x&lt;/script&gt;", suggestions.get(0).getDisplayString());
		assertEquals("Cell line", suggestions.get(0).getReplacementString());
		assertEquals("Cell", suggestions.get(1).getReplacementString());
		assertFalse(scriptSources().contains(url));
	}
}
