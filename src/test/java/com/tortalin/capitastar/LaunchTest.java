/*
 * Smoke tests for a first launch with Singapore chosen, checking the store, the SOAP endpoint and
 * the highlights grid, and for a drawer login that leaves the login check true.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.pritarel.capitastar.china.R;
import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.util.CapitastarConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void newUserPicksSingaporeAndSeesTheHighlights() throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 0);

		assertEquals(CapitastarConst.CapitaStoreEnum.SINGAPORE, CapitastarConst.CAPITA_STORE);
		// Choosing the country points the SOAP service URL at the test server.
		assertEquals(Start.server().getServiceUrl(), SoapConst.URL_SERVICE);
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		// Three highlights are expected from the test server's data.
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(Start.texts(grid).contains("Harbour Point Mall"));
	}

	@Test
	public void memberLogsInFromTheDrawer() throws Exception {
		Capitastar activity = Start.logIn();

		assertTrue(com.tortalin.capitastar.util.CapitastarConfig.loginCheck(activity));
	}
}
