package org.dorrorix.suggest.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.ArrayList;
import java.util.HashMap;

/***************************************************************************
 * Gwt implementation of {@link SuggestOracle} for our <i>eif:search</i> server
 * extended.
 * 
 * The request is made asynchronously to the "suggest" endpoint below the
 * given base URL, which should return a JSON formatted response.
 * 
 * 
 **************************************************************************/
@SuppressWarnings("deprecation")
public class SearchSuggestOracle extends SuggestOracle {
	/**
	 * Tuple class for storing a callback and the request this callback
	 * corresponds to.
	 */
	private static class SuggestCallback {
		/**
		 * Kept so handle() can remove the script tag once the response arrives.
		 */
		Element scriptTag;
		Request req;
		Callback callback;
	}

	// //////////////////////
	// Member variables
	// //////////////////////

	/**
	 * Maps Integer IDs to instances of SuggestCallback. The IDs are an
	 * increasing sequence of integers that is sent to the suggest server so it
	 * can be returned when the suggestion is ready, allowing us to retrieve the
	 * proper callback from this HashMap.
	 */
	private HashMap<Integer, SuggestCallback> callbacks = new HashMap<Integer, SuggestCallback>();

	/**
	 * ID of the next Request.
	 */
	private int curIndex = 0;

	/**
	 * The URL of the suggestion servlet.
	 */
	private final String urlSuggestServlet;

	/**
	 * Constructor.
	 * 
	 * The suggestion servlet URL is built from the given base URL.
	 * 
	 * @param baseURL
	 */
	public SearchSuggestOracle(String baseURL) {
		urlSuggestServlet = baseURL + "suggest";
	}

	/**
	 * JSONP request: each call takes a free id, registers a global function for it and inserts a
	 * script tag.
	 */
	public void requestSuggestions(Request request, Callback callback) {

		// It is seldom, but collisions can occur on rollover from
		// MAX_INT to 0 if there are any outstanding requests
		while (true) {

			// Rollover check.
			if (curIndex == Integer.MAX_VALUE) {
				curIndex = 0;
			}

			// Is taken?
			if (!callbacks.containsKey(curIndex)) {
				break;
			} else {
				curIndex++;
			}
		}

		SuggestCallback serverCallback = new SuggestCallback();
		serverCallback.callback = callback;
		serverCallback.req = request;
		callbacks.put(curIndex, serverCallback);

		// Create the URL
		// the callback name is registered as a global native function by setup()
		String callbackName = "__search_suggest_callback" + curIndex;
		setup(this, callbackName);

		// Include: suggest query string and callback function
		String url = createURL(callbackName, curIndex, request.getQuery());

		// Insert new script tag for this request and save ref for removal
		serverCallback.scriptTag = addScript(callbackName, url);

		// New index
		curIndex++;
	}

	/**
	 * SearchSuggestion display can contain HTML.
	 */
	public boolean isDisplayStringHTML() {
		// Safe to render as HTML only because handle() sanitizes every display string.
		return true;
	}

	/**
	 * This is the method called by the native code when we receive a response
	 * from the suggestion server. We parse it and make a Response object
	 * containing the suggestions, and return it through the stored Callback.
	 * 
	 * @param jso
	 *            the JSON response
	 */
	public void handle(JavaScriptObject jso) {
		JSONObject jsonObj = new JSONObject(jso);

		try {
			// The id comes back as a JSON string and is parsed back into the map key.
			String strID = jsonObj.get("id").isString().stringValue();

			// Wrap id in Integer instance and try to retrieve the callback
			Integer id;
			try {
				id = Integer.parseInt(strID);
			} catch (NumberFormatException ex) {
				System.out.println("ERROR: callback id not an integer: " + strID);
				System.out.println(jsonObj.toString());
				return;
			}

			// Removing the entry frees the id for reuse; a duplicate or unknown id is logged and
			// ignored.
			SuggestCallback serverCallback = callbacks.remove(id);
			if (serverCallback == null) {
				System.out.println("ERROR: unrecognized suggest callback id: " + id);
				System.out.println(jsonObj.toString());
				return;
			}

			// Remove the script tag from the document
			removeScript(serverCallback.scriptTag);

			// Build the response
			Response response = new Response();
			JSONArray jsonSuggestionArray = jsonObj.get("suggestions").isArray();
			ArrayList<SearchSuggestion> listSuggestion = new ArrayList<SearchSuggestion>();
			if (jsonSuggestionArray != null) {
				String displayString, replacementString, uriString;
				SearchSuggestion suggestion;
				// Suggestions arrive as a flat array of triples (display, replacement, uri); 6
				// elements give 2 suggestions, so the length must be a multiple of 3.
				for (int i = 0; i < jsonSuggestionArray.size();) {
					// Only the display string is sanitized; the replacement string is inserted
					// into the text box as plain text.
					displayString = SimpleHtmlSanitizer.sanitizeHtml(jsonSuggestionArray.get(i++).isString().stringValue()).asString();
					replacementString = jsonSuggestionArray.get(i++).isString().stringValue();
					uriString = jsonSuggestionArray.get(i++).isString().stringValue();
					suggestion = new SearchSuggestion(displayString, replacementString, uriString);
					listSuggestion.add(suggestion);
				}
			}
			response.setSuggestions(listSuggestion);

			// Return response through the callback
			serverCallback.callback.onSuggestionsReady(serverCallback.req, response);
		} catch (NullPointerException ex) {
			// may indicate expected element(s) not found in JSON response
			System.out.println("ERROR: NPE probably caused by unexpected JSON response format");
			System.out.println(jsonObj.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the URL for the specified query.
	 * 
	 * @param query
	 * @return URL
	 */
	protected String createURL(String callbackName, int id, String query) {
		// The query is percent-encoded and wrapped in literal double quotes, e.g. a b becomes
		// q="a+b".
		String encode = URL.encodeComponent(query);
		return urlSuggestServlet + "?callback=" + callbackName + "&id=" + id + "&q=\"" + encode + "\"";
	}

	// ///////////////////////////
	// NATIVE JAVASCRIPT METHODS
	// ///////////////////////////

	/***************************************************************************
	 * Uses a script tag to request data using JSON. The request is asynchronous
	 * and results in a call to the handle() method above, which accepts a
	 * JavaScriptObject argument containing the JSON-formatted response. The
	 * function takes a callback name which must match the global function name
	 * used in the js that takes the JSONP formatted response
	 * 
	 * @param callbackName Name of global callback function
	 * @param url URL of JSON server (includes query)
	 * @return Element Reference to the script tag
	 **************************************************************************/
	public native Element addScript(String callbackName, String url) /*-{

		var url = url + "&callback=" + callbackName;
		var script = $doc.createElement('script');
		script.setAttribute("src", url);
		script.setAttribute("type", "text/javascript");
		$doc.documentElement.firstChild.appendChild(script);

		return script;
	}-*/;

	/**
	 * Removes the script tag from the parent node's DOM.
	 * @param scriptTag
	 */
	public native void removeScript(Element scriptTag) /*-{
		$doc.documentElement.firstChild.removeChild(scriptTag);
	}-*/;

	/**
	 * Set-up a native function to handle a JSONP callback.
	 * The callback will receive a JavaScriptObject as a parameter.
	 *
	 * @param oracle The SuggestOracle instance to retrieve the result
	 * @param name   The name of the callback
	 */
	public static native void setup(SearchSuggestOracle oracle, String name) /*-{ 
			
		$wnd[name] = function(response) {
			// Each request has its own function, so it is removed once its response arrives
			delete $wnd[name];
			// Call the handle method in oracle
			oracle.@org.dorrorix.suggest.client.SearchSuggestOracle::handle(Lcom/google/gwt/core/client/JavaScriptObject;)(response);
		};
  	}-*/;

}
