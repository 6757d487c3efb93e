/*
 * Unit checks of the reply parsers, extractAfterClick and the empty ride list, run under the
 * AppTest host.
 */
package com.dorsaza.cash;

import static org.junit.Assert.*;

import com.dorsaza.cash.utls.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class ParsersTest extends AppTest {

	@Test
	public void routeParserJoinsTheStepsOfEachRoute() throws Exception {
		JSONObject reply = new JSONObject("{\"routes\":["
				+ "{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
				+ "{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]}]},"
				+ "{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]}]}");
		List<List<HashMap<String, String>>> routes = new RouteParser().parse(reply);
		// Two routes in the reply give two paths; the first route's two steps join into one path
		// of three points.
		assertEquals(2, routes.size());
		List<HashMap<String, String>> path = routes.get(0);
		assertEquals(3, path.size());
		// Values are compared as their Double.toString text.
		assertEquals("38.5", path.get(0).get("lat"));
		assertEquals("-120.2", path.get(0).get("lng"));
		assertEquals("40.7", path.get(1).get("lat"));
		assertEquals("-120.95", path.get(1).get("lng"));
		// Each step's polyline starts again from 0,0.
		assertEquals("2.552", path.get(2).get("lat"));
		assertEquals("-5.503", path.get(2).get("lng"));
		assertEquals(1, routes.get(1).size());
	}

	@Test
	public void placeDetailsGiveTheLocation() throws Exception {
		// The name field is ignored; only the coordinates come back, as text.
		List<HashMap<String, String>> place = new PlaceDetailsParser().parseDetails(new JSONObject(
				"{\"result\":{\"name\":\"Times Square\",\"geometry\":{\"location\":{\"lat\":40.758,\"lng\":-73.9855}}}}"));
		assertEquals(1, place.size());
		assertEquals("40.758", place.get(0).get("lat"));
		assertEquals("-73.9855", place.get(0).get("lng"));
	}

	@Test
	public void theLinkAfterClickIsFoundAtTheStartAndAtTheEnd() {
		// Returns the word after "click", whether it starts the message or ends it.
		assertEquals("offers", CommonUtils.extractAfterClick("click offers now"));
		assertEquals("https://www.example.com/offers",
				CommonUtils.extractAfterClick("New offers click https://www.example.com/offers"));
	}

	@Test
	public void noSavedRidesListNone() {
		// Nothing has been saved, so loadFavorites gives null and the adapter stays empty.
		assertEquals(0, new RideListAdapter(app, R.layout.item).getCount());
	}
}
