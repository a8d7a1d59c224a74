/*
 * Checks Point's JSON parser. parseArray drops the null element and keeps the other two in order,
 * and each point's fractional coordinates map into a Rect, clamped to it and zero when missing.
 * parseList of null gives an empty list.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.sap.sports.teamone.v2.attachment.video.Point;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)   // a parser rule: no app start needed
public class JsonParserTest {

	@Test
	public void parseArraySkipsRejectedElementsAndKeepsOrder() throws Exception {
		JSONArray json = new JSONArray("[{\"x\": 0.5, \"y\": 0.25}, null, {\"x\": 1.2}]");

		List<Point> points = Point.jsonParser.parseArray(json);

		assertEquals(2, points.size());
		Rect area = new Rect(10, 0, 210, 100);
		// Half of the 200-pixel width plus the left edge 10 gives 110; a quarter of the height 100
		// gives 25.
		assertEquals(110f, points.get(0).x(area), 0f);
		assertEquals(25f, points.get(0).y(area), 0f);
		assertEquals(210f, points.get(1).x(area), 0f);   // clamped to the area
		assertEquals(0f, points.get(1).y(area), 0f);     // missing coordinate
		assertTrue(Point.jsonParser.parseList(null).isEmpty());
	}
}
