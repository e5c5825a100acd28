package com.privenex.taskkiller;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tafad.ads.AdResource;
import com.privenex.taskkiller.pro.Upgrader;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class AdsTest extends AppTestCase {

    @Test
    public void freeVersionShowsAnAdInTheFooterOnceOneArrives() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View footer = activity.findViewById(R.id.footer);
        waitFor(() -> true);
        assertEquals(View.GONE, footer.getVisibility());

        Drawable icon = new ColorDrawable(0xFF00FF00);
        activity.adHelper().client().addAd(new AdResource("Great App", icon));
        waitFor(() -> footer.getVisibility() == View.VISIBLE);

        assertEquals("Great App", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        assertEquals(icon, ((ImageView) activity.findViewById(R.id.ad_icon)).getDrawable());
        ImageView action = activity.findViewById(R.id.ad_call_to_action);
        assertNotNull(action.getDrawable());
        assertEquals(0xFFE65100, ((ColorDrawable) action.getBackground()).getColor());
    }

    @Test
    public void proVersionShowsNoAd() throws Exception {
        Upgrader.i().setPurchased(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.adHelper().client().addAd(new AdResource("Great App", new ColorDrawable(0xFF00FF00)));
        waitFor(() -> true);

        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
    }
}
