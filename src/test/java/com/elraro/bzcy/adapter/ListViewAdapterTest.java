/*
 * Checks how ListViewAdapter picks each row's image. An img that names a drawable, such as
 * "icon.png", shows that drawable and is rewritten in the item without its extension, while a name
 * with no matching drawable falls back to ic_default.
 */
package com.elraro.bzcy.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elraro.bzcy.R;
import com.elraro.core.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {

	/**
	 * Builds an item with fixed name and desc; only img and type vary between the rows.
	 */
	private static Item item(String img, int type) {
		Item item = new Item();
		item.name = "name";
		item.desc = "desc";
		item.img = img;
		item.type = type;
		return item;
	}

	@Test
	public void rowImageIsTheNamedDrawableElseTheDefault() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinkedList<Item> items = new LinkedList<Item>();
		items.add(item("icon.png", 1));
		items.add(item("missing", 0));
		ListViewAdapter adapter = new ListViewAdapter(items, activity);
		FrameLayout parent = new FrameLayout(activity);

		// "icon.png" resolves to R.drawable.icon, and getView rewrites the item's img to "icon",
		// as the next assert checks.
		ImageView named = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.iv_img);
		assertEquals(R.drawable.icon, shadowOf(named.getDrawable()).getCreatedFromResId());
		assertEquals("icon", items.get(0).img);
		// "missing" matches no drawable, so the row shows ic_default.
		ImageView fallback = (ImageView) adapter.getView(1, null, parent).findViewById(R.id.iv_img);
		assertEquals(R.drawable.ic_default, shadowOf(fallback.getDrawable()).getCreatedFromResId());
	}
}
