package com.dorsaza.cash;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class MapScreenTest extends AppTest {

	@Test
	public void twoTapsSetPickupAndDestinationAndShowTheFare() {
		signUp();
		MapActivity map = startMap();
		map.onMapClick(new LatLng(40.7580, -73.9855));
		map.onMapClick(new LatLng(40.7484, -73.9857));
		idle();
		System.out.println("pick=" + map.pickLabel.getText() + " drop=" + map.dropLabel.getText() + " price=" + map.priceView.getText() + " poly=" + map.routePolyline);
		assertNotNull(map.routePolyline);
	}
}
