/*
 * Encodes and replays drill-down navigation inside a dashboard gadget as a history token.
 * generateToken builds the activity name followed by slash-separated Base64 segments for gadget
 * id, path and optional click parameters. run reads those segments back by position, looks up the
 * gadget on the dashboard, derives the target level and calls navigateTo.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.user.client.ui.activity.Activity;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.UrlTokenUtils;

import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.ui.MenuItem;

import java.util.List;

public class DashboardNavigationActivity implements Activity {

    private static String ACTIVITY_NAME = "dashnav";
    /**
     * Static, so a hash passed to any constructor changes the name and tokens of every instance.
     */
    private static String ACTIVITY_HASH = "";

    private DashboardView dashboard;

    public DashboardNavigationActivity(DashboardView dashboard, String hash) {
        this.dashboard = dashboard;
        ACTIVITY_HASH = hash;
    }

    public DashboardNavigationActivity(DashboardView dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public String getActivityName() {
        return ACTIVITY_NAME + ACTIVITY_HASH;
    }

    @Override
    public void run(String token) {
        String idGadget = new String(Base64.decode(UrlTokenUtils.getParam(token, 1, 4)));
        DynaGadget gadget = (DynaGadget) dashboard.getGadgetById(idGadget);
        NavigationData navData = new NavigationData();
        navData.path = new String(Base64.decode(UrlTokenUtils.getParam(token, 2, 4)));
        // The level is the last ';'-separated part: "a;b;c" gives "c", and a path without ';' is
        // its own level.
        if (navData.path.indexOf(";") > -1) {
            String[] paths = navData.path.split(";");
            navData.levelId = paths[paths.length - 1];
        } else {
            navData.levelId = navData.path;
        }
        String clickParams = UrlTokenUtils.getParam(token, 3, 4);
        // The click-parameters segment is optional, since generateToken only appends it when
        // present. parseStrict followed by isObject yields null for JSON that is not an object.
        if (clickParams != null) {
            navData.onCLickParams = JSONParser.parseStrict(new String(Base64.decode(clickParams))).isObject();
        }
        gadget.navigateTo(navData);
    }

    @Override
    public void finish() {

    }

    public static String generateToken(NavigationData navData) {
        String gadgetId = Base64.encode(navData.gadgetId.getBytes(), true);
        String path = Base64.encode(navData.path.getBytes(), true);
        StringBuffer token = new StringBuffer(ACTIVITY_NAME + ACTIVITY_HASH);
        token.append("/").append(gadgetId).append("/").append(path);
        if (navData.onCLickParams != null) {
            String clickParams = Base64.encode(navData.onCLickParams.toString().getBytes(), true);
            token.append("/").append(clickParams);
        }
        return token.toString();
    }

    @Override
    public List<MenuItem> getContexMenu() {
        return null;
    }

}
