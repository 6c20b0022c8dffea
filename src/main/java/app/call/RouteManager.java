/*
 * Stores dial-prefix routes in the database, marking server routes with custom "0" and user routes
 * with "1", and builds the list for the prefix picker from them. syncRoutesFromServer replaces the
 * server routes with the latest server answer, read in one of two formats by server type.
 * buildRouteList wraps all stored routes between a "without prefix" entry and a "custom" entry and
 * is rerun after each add, update or delete of a user route.
 */
package app.call;

import android.content.Context;
import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.RouteModel;

import java.util.ArrayList;
import java.util.List;

import database.AppDatabase;
import log.Logger;

public class RouteManager {

    private static volatile RouteManager instance;

    /**
     * Static and returned by buildRouteList, so every caller shares one list that each rebuild
     * clears and refills.
     */
    private static List<RouteModel> routes = new ArrayList<>();

    public static RouteManager getInstance() {
        if (instance == null) {
            synchronized (RouteManager.class) {
                if (instance == null) {
                    instance = new RouteManager();
                }
            }
        }
        return instance;
    }

    public void loadRoutes() {
        getRoutes(false);
    }

    /**
     * Deletes server and user routes alike and does not rebuild the list.
     */
    public void clearAllRoutes() {
        AppDatabase.getInstance().getDatabase().routeDao().deleteAll();
    }

    public void deleteRoute(Context context, Long id) {
        AppDatabase.getInstance().getDatabase().routeDao().deleteById(id);
        buildRouteList(context);
    }

    /**
     * true returns only user routes; false returns every stored route.
     */
    public List<RouteModel> getRoutes(boolean isCustom) {
        if (isCustom) {
            return AppDatabase.getInstance().getDatabase().routeDao().getByCustom("1");
        } else {
            return AppDatabase.getInstance().getDatabase().routeDao().getAll();
        }
    }

    /**
     * Sync the outgoing route list from the server.
     */
    public void syncRoutesFromServer() {
        List<RouteModel> routeList = new ArrayList<>();
        // Supported servers are queried with 1 and answer with errcode plus an
        // outbound_first_dial_pattern array; others are queried with 0 and answer with a data
        // array.
        if (LoginManager.getInstance().isSupportedServer()) {
            ResultModel resultModel = AppSdk.getRoutesBlock(1);
            if (resultModel != null && resultModel.getCode() == 0
                    && !TextUtils.isEmpty(resultModel.getObject().toString())) {
                JSONObject object = com.alibaba.fastjson.JSON.parseObject(resultModel.getObject().toString());
                Logger.debug("PSeries getRoutesBlock json:%s", com.alibaba.fastjson.JSON.toJSONString(object));
                // Both code and errcode must be 0 before any route is read.
                if (object.getIntValue("errcode") == 0) {
                    if (object.containsKey("outbound_first_dial_pattern")) {
                        JSONArray jsonArray = object.getJSONArray("outbound_first_dial_pattern");
                        if (CollectionUtils.isNotEmpty(jsonArray)) {
                            for (Object item : jsonArray) {
                                JSONObject jsonObject = (JSONObject) item;
                                RouteModel routeModel = new RouteModel();
                                // route_name maps to name and first_dial_pattern to prefix, and
                                // each route is marked as a server route.
                                routeModel.setName(jsonObject.getString("route_name"));
                                routeModel.setPrefix(jsonObject.getString("first_dial_pattern"));
                                routeModel.setCustom("0");
                                routeList.add(routeModel);
                            }
                        }
                    }
                }
            }
        } else {
            ResultModel resultModel = AppSdk.getRoutesBlock(0);
            if (resultModel != null && resultModel.getObject() != null
                    && !TextUtils.isEmpty(resultModel.getObject().toString())) {
                JSONObject object = JSON.parseObject(resultModel.getObject().toString());
                // Fields are mapped by name onto RouteModel; saveServerRoutes later overwrites
                // custom on each.
                routeList = object.getJSONArray("data").toJavaList(RouteModel.class);
                Logger.info("SSeries getRoutesBlock json:%s", resultModel.getObject().toString());
            }
        }

        // Runs whatever the fetch returned, so a failed or empty answer leaves no server routes
        // stored.
        clearServerRoutes();
        if (CollectionUtils.isNotEmpty(routeList)) {
            Logger.info("getFromServer  routeList is not null");
            saveServerRoutes(routeList);
        }
    }

    private void clearServerRoutes() {
        AppDatabase.getInstance().getDatabase().routeDao().deleteByCustom("0");
    }

    /**
     * Forces custom "0" on every route, including those mapped from the data array, and copies
     * back each generated row id.
     */
    private void saveServerRoutes(List<RouteModel> routeList) {
        if (!CollectionUtils.isNotEmpty(routeList)) {
            return;
        }
        for (RouteModel routeModel : routeList) {
            routeModel.setCustom("0");
            Long id = AppDatabase.getInstance().getDatabase().routeDao().insert(routeModel);
            routeModel.setId(id);
        }
    }

    /**
     * Build the route list.
     */
    public List<RouteModel> buildRouteList(Context context) {
        // The rebuilt list holds the "without" entry, the stored routes in DAO order, then the
        // "custom" entry, so it always has at least two items.
        routes.clear();

        List<RouteModel> routeList = getRoutes(false);

        RouteModel none = new RouteModel();
        none.setPrefix("");
        // The leading entry uses custom "1" with an empty prefix; the trailing one uses "2", a
        // value this class never stores.
        none.setCustom("1");
        none.setName(context.getString(R.string.call_prefix_without));
        routes.add(none);

        if (CollectionUtils.isNotEmpty(routeList)) {
            routes.addAll(routeList);
        }

        RouteModel custom = new RouteModel();
        custom.setPrefix("");
        custom.setCustom("2");
        custom.setName(context.getString(R.string.call_prefix_custom));
        routes.add(custom);
        return routes;
    }


    /**
     * Requires a non-empty name and prefix; otherwise nothing is stored and the list is not
     * rebuilt.
     */
    public void addCustomRoute(Context context, RouteModel routeModel) {
        if (routeModel != null && !TextUtils.isEmpty(routeModel.getName()) && !TextUtils.isEmpty(routeModel.getPrefix())) {
            routeModel.setCustom("1");
            Long id = AppDatabase.getInstance().getDatabase().routeDao().insert(routeModel);
            routeModel.setId(id);
            buildRouteList(context);
        }
    }

    /**
     * Both counts filter on custom "1"; ori only chooses which of the two DAO counts receives the
     * prefix.
     */
    public int countRoutes(boolean ori, String prefix) {
        if (ori) {
            return AppDatabase.getInstance().getDatabase().routeDao().countByCustomAndPrefix("1", prefix);
        } else {
            return AppDatabase.getInstance().getDatabase().routeDao().countByCustomExcludingPrefix("1", prefix);
        }
    }

    /**
     * Returns null when no route has this id.
     */
    public String getRouteName(String routeId) {
        RouteModel routeModel = AppDatabase.getInstance().getDatabase().routeDao().getRoute(routeId);
        if (routeModel != null) {
            return routeModel.getName();
        }
        return null;
    }

    /**
     * Same non-empty checks as addCustomRoute; the list is rebuilt only after an update.
     */
    public void updateRoute(Context context, RouteModel routeModel) {
        if (routeModel != null && !TextUtils.isEmpty(routeModel.getName()) && !TextUtils.isEmpty(routeModel.getPrefix())) {
            AppDatabase.getInstance().getDatabase().routeDao().update(routeModel);
            buildRouteList(context);
        }
    }

}
