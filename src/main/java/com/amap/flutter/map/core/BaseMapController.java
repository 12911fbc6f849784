/*
 * Bridges an AMap map view to a Flutter MethodChannel. Calls from Dart arrive in doMethodCall,
 * which reads their arguments and either applies them to the map at once or starts a POI, route or
 * reverse-geocode search. Map events such as taps, camera moves, location changes and load
 * completion are pushed back to Dart as named channel methods. Route and reverse-geocode lookups
 * run synchronously on TaskExecutor tasks, and their results are posted to the main looper before
 * being sent. initRouteSearch must run first, since it supplies the Context and search clients
 * that the searches and checkLanguage rely on.
 */
package com.amap.flutter.map.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.flutter.map.MyMethodCallHandler;
import com.amap.flutter.map.task.Task;
import com.amap.flutter.map.task.TaskExecutor;
import com.amap.flutter.map.utils.Const;
import com.amap.flutter.map.utils.ConvertUtil;
import com.amap.flutter.map.utils.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map options parsed by ConvertUtil.interpretAMapOptions are applied through the AMapOptionsSink
 * setters below. The constructor registers this instance as the map's listener for load, location,
 * camera, click, long-click and POI-click events.
 */
public abstract class BaseMapController implements
        MyMethodCallHandler,
        AMapOptionsSink,
        AMap.OnMapLoadedListener,
        AMap.OnMyLocationChangeListener,
        AMap.OnCameraChangeListener,
        AMap.OnMapClickListener,
        AMap.OnMapLongClickListener,
        AMap.OnPOIClickListener,
        PoiSearch.OnPoiSearchListener {
    private static final String CLASS_NAME = "BaseMapController";
    /**
     * Channel used for every outbound event and search reply; it is final and set once by the
     * constructor.
     */
    private final MethodChannel methodChannel;
    protected final AMap amap;
    /**
     * Pending reply of a map#waitForMap call made before loading finished; onMapLoaded answers it
     * and clears it.
     */
    private MethodChannel.Result mapReadyResult;
    /**
     * Becomes true in onMapLoaded and is never reset, so any map#waitForMap call after loading
     * succeeds at once.
     */
    private boolean mapLoaded = false;
    /**
     * Static, so one value is shared by every controller in the process.
     */
    private static boolean hasStarted = false;

    /**
     * The last POI query and its search client are kept so that a repeat search with the same city
     * and keyword only changes page number and size, and reuses the existing client.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private GeocodeSearch geocoderSearch;
    private RouteSearch mRouteSearch;
    /**
     * Bound to the main looper so that results produced on TaskExecutor threads can be handed back
     * before calling the channel, which Flutter requires on the platform main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    protected int[] myArray = {};
    /**
     * Null until initRouteSearch runs; checkLanguage and new PoiSearch instances depend on it.
     */
    private Context context;
    private TileOverlay mOverlay;
    /**
     * Guards setUseTile so that repeated true values add only one tile overlay.
     */
    private boolean hasLoadedTile = false;
    /**
     * Copied from the last MyLocationStyle; while false, onMyLocationChange sends nothing.
     */
    private boolean myLocationShowing = false;

    public BaseMapController(MethodChannel methodChannel,
                             AMap amap) {
        this.methodChannel = methodChannel;
        this.amap = amap;
        this.amap.accelerateNetworkInChinese(true);
        // Each registered callback that sends to Dart first checks methodChannel for null.
        this.amap.addOnMapLoadedListener(this);
        this.amap.addOnMyLocationChangeListener(this);
        this.amap.addOnCameraChangeListener(this);
        this.amap.addOnMapLongClickListener(this);
        this.amap.addOnMapClickListener(this);
        this.amap.addOnPOIClickListener(this);
        this.amap.getUiSettings();
    }

    /**
     * Stores the Context and creates the geocode and route clients. The context is assigned before
     * the constructors run, so if GeocodeSearch throws AMapException, context is still set but the
     * clients keep their earlier values. The exception is only printed, so callers get no failure
     * signal.
     */
    public void initRouteSearch(Context context) {
        try {
            LogUtil.i(CLASS_NAME, "initRouteSearch: " + context);
            this.context = context;
            this.geocoderSearch = new GeocodeSearch(context);
            mRouteSearch = new RouteSearch(context);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a TaskExecutor thread. It builds the route#searched payload: errorCode, from and to
     * come from the query stored in result, and data is added only when the code is success and a
     * first walking path exists. Failure cases still send the payload, just without data.
     */
    private void handleWalkRouteSearched(final WalkRouteResult result, int rCode) {
        Map<String, Object> obj = new HashMap<>();
        WalkPath walkPath;
        LogUtil.i(CLASS_NAME, "onWalkRouteSearched: " + rCode);
        obj.put("errorCode", rCode);
        obj.put("from", ConvertUtil.latLonPointToList(result.getWalkQuery().getFromAndTo().getFrom()));
        obj.put("to", ConvertUtil.latLonPointToList(result.getWalkQuery().getFromAndTo().getTo()));
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first path is sent, even when the service returns several.
                    walkPath = result.getPaths().get(0);
                    if (walkPath != null && methodChannel != null) {
                        obj.put("data", ConvertUtil.pathToMap(walkPath));
                    } else {
                        LogUtil.d(CLASS_NAME, "walkPath is empty");
                    }
                } else {
                    LogUtil.d(CLASS_NAME, "walkPath is empty 1");
                }
            } else {
                LogUtil.d(CLASS_NAME, "walkPath is empty 0");
            }
        } else {
            LogUtil.d(CLASS_NAME, "walkPath onWalkRouteSearched, errorCode: " + rCode + "," + result);
        }
        // Channel calls must happen on the main thread, so the send is posted to mHandler instead
        // of being made on the worker thread; obj is not changed after this point.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                methodChannel.invokeMethod("route#searched", obj);
            }
        });
        LogUtil.d(CLASS_NAME, "walkPath send over");
    }


    /**
     * Builds the same payload shape, under the same route#searched method name, as the walking
     * handler, with the first riding path as data; Dart receives both route kinds on one method.
     */
    private void handleRideRouteSearched(final RideRouteResult result, int rCode) {
        Map<String, Object> obj = new HashMap<>();
        RidePath ridePath;
        LogUtil.i(CLASS_NAME, "onRideRouteSearched: " + rCode);
        obj.put("errorCode", rCode);
        obj.put("from", ConvertUtil.latLonPointToList(result.getRideQuery().getFromAndTo().getFrom()));
        obj.put("to", ConvertUtil.latLonPointToList(result.getRideQuery().getFromAndTo().getTo()));
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    ridePath = result.getPaths().get(0);
                    if (ridePath != null && methodChannel != null) {
                        obj.put("data", ConvertUtil.pathToMap(ridePath));
                    } else {
                        LogUtil.d(CLASS_NAME, "ridePath is empty");
                    }
                } else {
                    LogUtil.d(CLASS_NAME, "ridePath is empty 1");
                }
            } else {
                LogUtil.d(CLASS_NAME, "ridePath is empty 0");
            }
        } else {
            LogUtil.d(CLASS_NAME, "ridePath onRideRouteSearched, errorCode: " + rCode + "," + result);
        }
        // Posted to the main looper for the same reason as the walking result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                methodChannel.invokeMethod("route#searched", obj);
            }
        });
        LogUtil.d(CLASS_NAME, "ridePath send over");
    }

    @Override
    public String[] getRegisterMethodIdArray() {
        // The ids come from Const.METHOD_ID_LIST_FOR_MAP; a name that reaches doMethodCall but
        // matches no case is only logged.
        return Const.METHOD_ID_LIST_FOR_MAP;
    }

    @Override
    public void doMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Returns before dispatch when amap is null, so the per-case null checks below always
        // pass.
        if (null == amap) {
            LogUtil.w(CLASS_NAME, "onMethodCall amap is null!!!");
            return;
        }
        switch (call.method) {
            // These two cases reply with the value read from amap, unchanged.
            case "map#satelliteImageApprovalNumber":
                if (null != amap) {
                    result.success(amap.getSatelliteImageApprovalNumber());
                }
                break;
            case "map#contentApprovalNumber":
                if (null != amap) {
                    result.success(amap.getMapContentApprovalNumber());
                }
                break;
            // Clears the map's cached data and replies with null once removecache returns.
            case "map#clearDisk":
                if (null != amap) {
                    amap.removecache();
                    result.success(null);
                }
                break;
            // No reply is sent through result here. Completion of an animated move is reported
            // only when needCallBack is true, as camera#onAnimateCameraFinish.
            case "camera#move":
                if (null != amap) {
                    CameraUpdate cameraUpdate = ConvertUtil.toCameraUpdate(call.argument("cameraUpdate"));
                    final Object animated = call.argument("animated");
                    final Object duration = call.argument("duration");
                    final Object needCallBack = call.argument("needCallBack");
                    moveCamera(cameraUpdate, animated, duration, needCallBack);
                }
                break;
            // The route arrives later as route#searched. type must be sent, because routeSearch
            // unboxes it to int.
            case "route#search":
                if (null != amap) {
                    // Sets the global search language from the device locale before each search,
                    // so a locale change is picked up by the next request.
                    checkLanguage();
                    routeSearch(
                            ConvertUtil.toLatLonPoint(call.argument("from")),
                            ConvertUtil.toLatLonPoint(call.argument("to")),
                            call.argument("type"));
                }
                break;
            case "search#poi":
                if (null != amap) {
                    checkLanguage();
                    String keyWord = call.argument("keyWord");
                    // index and size are unboxed into int, so both must be sent; range falls back
                    // to 5000 when absent.
                    int currentPage = call.argument("index");
                    int pageSize = call.argument("size");
                    int range = 5000;
                    if (call.argument("range") == null) {
                        range = 5000;
                    } else {
                        range = call.argument("range");
                    }
                    String city = call.argument("city");
                    LogUtil.w(CLASS_NAME, "search keyword:" + keyWord + ", city: " + city + ", dis: " + range);
                    // isEquals counts null and empty as the same city or keyword. On a match only
                    // paging changes: the existing poiSearch keeps its listener and any bound set
                    // on the first call, so a new location or range in this call is ignored.
                    if (query != null && isEquals(city, query.getCity()) && isEquals(keyWord, query.getQueryString())) {
                        LogUtil.w(CLASS_NAME, "old search keyword:");
                        query.setPageSize(pageSize);
                        query.setPageNum(currentPage);
                        poiSearch.searchPOIAsyn();
                    } else {
                        //说明查询条件发生变化，那么重新生成下查询并切换
                        LogUtil.w(CLASS_NAME, "new search keyword:");
                        // The empty second argument is the category filter, so only the keyword
                        // and city narrow the search.
                        query = new PoiSearch.Query(keyWord, "", city);
                        query.setPageSize(pageSize);
                        query.setPageNum(currentPage);
                        try {
                            // PoiSearch needs the Context stored by initRouteSearch.
                            poiSearch = new PoiSearch(context, query);

                            // With a location, results are limited to a circle of range meters
                            // around it (5000 by default) and to the given city.
                            if (call.argument("location") != null) {
                                LatLonPoint ll = ConvertUtil.toLatLonPoint(call.argument("location"));
                                poiSearch.setBound(new PoiSearch.SearchBound(ll, range, true));
                                LogUtil.w(CLASS_NAME, "location: " + ll);
                                query.setCityLimit(true);
                            }
                            // Results come back asynchronously through onPoiSearched, which sends
                            // search#poiSearched.
                            poiSearch.setOnPoiSearchListener(this);
                            poiSearch.searchPOIAsyn();
                        } catch (AMapException e) {
                            e.printStackTrace();
                            // The failed query is dropped, so the next call builds a new search,
                            // and Dart hears the error code.
                            query = null;
                            onPoiSearched(null, e.getErrorCode());
                        }
                    }
                }
                break;


            // Each option present is applied through this object's AMapOptionsSink setters, and
            // the current camera position is then returned as a map.
            case "map#update":
                if (null != amap) {
                    ConvertUtil.interpretAMapOptions(call.argument("options"), this);
                    result.success(ConvertUtil.cameraPositionToMap(getCameraPosition()));
                }
                break;
            // If the map has loaded, this replies at once; otherwise the result is stored and
            // answered by onMapLoaded. A second call before loading replaces the stored result.
            case "map#waitForMap":
                if (mapLoaded) {
                    result.success(null);
                    return;
                }
                mapReadyResult = result;
                break;
            case "map#takeSnapshot":
                if (null != amap) {
                    // Only the one-argument callback replies; the overload with a status does
                    // nothing. The PNG bytes are copied out before the bitmap is recycled, and
                    // since PNG is lossless the quality value 100 has no effect.
                    amap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] imageBytes = baos.toByteArray();
                            bitmap.recycle();
                            result.success(imageBytes);
                        }

                        @Override
                        public void onMapScreenShot(Bitmap bitmap, int status) {

                        }
                    });
                }
                break;

            case "map#setRenderFps":
                if (amap != null) {
                    // fps is unboxed to int, so it must be sent.
                    amap.setRenderFps(call.argument("fps"));
                    result.success(null);
                }
                break;

            case "map#setLatLngBounds":
                if (amap != null) {
                    // No reply is sent; the bounds are applied through setMapStatusLimits.
                    setLatLngBounds(ConvertUtil.toLatLngBounds(call.argument("latLngBounds")));
                }
                break;

            case "search#regeocode":
                if (amap != null) {
                    LogUtil.i(CLASS_NAME, "search regeocode: " + String.valueOf((Object) call.argument("latLng")));
                    // Creates the geocoder on first use from the stored context, which is still
                    // null if initRouteSearch never ran.
                    if (geocoderSearch == null) {
                        initRouteSearch(context);
                    }
                    checkLanguage();
                    // getFromLocation blocks on the network, so it runs on a TaskExecutor thread,
                    // and handleRegeocodeResult posts the reply back to the main looper.
                    TaskExecutor.getInstance().submitTask(new Task() {
                        @Override
                        protected void doTask() {
                            LatLonPoint latLonPoint = ConvertUtil.toLatLonPoint(call.argument("latLng"));
                            // Searches within 800 meters of the point in AMap coordinates. The
                            // extensions value "all" asks for the full address, including nearby
                            // POIs, which supply poiName.
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 800f, GeocodeSearch.AMAP);
                            query.setExtensions("all");
                            RegeocodeResult result;
                            try {
                                RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
                                result = new RegeocodeResult(query, regeocodeAddress);
                                handleRegeocodeResult(result, AMapException.CODE_AMAP_SUCCESS);
                            } catch (AMapException e) {
                                // On failure a result holding the query but no address is built,
                                // so the handler can still report latLng together with the error
                                // code.
                                result = new RegeocodeResult(query, null);
                                handleRegeocodeResult(result, e.getErrorCode());
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            default:
                LogUtil.w(CLASS_NAME, "onMethodCall not find methodId:" + call.method);
                break;
        }

    }

    /**
     * A Chinese device locale selects Chinese search results, and any other language selects
     * English. ServiceSettings is a process-wide singleton, so this affects every search made
     * after it. context must already be set.
     */
    private void checkLanguage() {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if ("zh".equals(language)) {
            ServiceSettings.getInstance().setLanguage(ServiceSettings.CHINESE);
        } else {
            ServiceSettings.getInstance().setLanguage(ServiceSettings.ENGLISH);
        }
    }

    /**
     * Adds a URL tile overlay of 256-pixel tiles above the base map at z-index 1.
     */
    private void onlineTdtLoad(final AMap aMap) {

        LogUtil.i(CLASS_NAME, "onlineTdtLoad==>");
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                // Zoom levels 14 and below get no tile, so the overlay shows only from zoom 15 up:
                // z=14 returns null, while z=15 builds a URL.
                if (z <= 14) {
                    return null;
                }
                URL tileUrl = null;
                try {
                    String tTileUrl = String.format("https://webst01.is.autonavi.com/appmaptile?style=6&x=%d&y=%d&z=%d", x, y, z);
                    LogUtil.d(CLASS_NAME, x + "," + y + " " + aMap.getProjection().fromScreenLocation(new Point(x, y)) + " " + tTileUrl + ".." + z);
                    // A malformed URL is caught and logged, and null is returned for that tile.
                    tileUrl = new URL(tTileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return tileUrl;
            }
        };
        // mOverlay is kept so that setUseTile(false) can remove it.
        mOverlay = aMap.addTileOverlay(
                new TileOverlayOptions().tileProvider(urlTileProvider));
        mOverlay.setZIndex(1.0f);
    }

    /**
     * Null-tolerant string comparison in which null and empty count as equal, as judged by
     * TextUtils.isEmpty. For example, (null, "a") gives false and ("a", "a") gives true.
     */
    private boolean isEquals(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }


    @Override
    public void onMapLoaded() {
        // Marks the map loaded and answers any stored waitForMap reply. An exception thrown by
        // that reply is logged instead of escaping the SDK callback.
        LogUtil.i(CLASS_NAME, "onMapLoaded==>");
        try {
            this.mapLoaded = true;
            if (null != mapReadyResult) {
                mapReadyResult.success(null);
                mapReadyResult = null;
            }

        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "onMapLoaded", e);
        }
        if (LogUtil.isDebugMode) {
            if (!hasStarted) {
                hasStarted = true;
            }
        }

    }

    /**
     * Initial markers, polygons and polylines are ignored at this level; the empty bodies satisfy
     * AMapOptionsSink.
     */
    @Override
    public void setInitialMarkers(Object markers) {

    }

    @Override
    public void setInitialPolygons(Object polygons) {

    }

    @Override
    public void setInitialPolylines(Object polylines) {

    }


    @Override
    public void setCamera(CameraPosition cameraPosition) {
        // Jumps to the position without animation.
        this.amap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void setMapType(int mapType) {
        this.amap.setMapType(mapType);
    }

    @Override
    public void setCustomMapStyleOptions(CustomMapStyleOptions customMapStyleOptions) {
        if (null != amap) {
            amap.setCustomMapStyle(customMapStyleOptions);
        }
    }

    @Override
    public void setMyLocationStyle(MyLocationStyle myLocationStyle) {
        // myLocationShowing both turns the location layer on or off and gates the location#changed
        // events sent by onMyLocationChange.
        if (null != this.amap) {
            this.myLocationShowing = myLocationStyle.isMyLocationShowing();
            this.amap.setMyLocationEnabled(myLocationShowing);
            this.amap.setMyLocationStyle(myLocationStyle);
        }
    }

    /**
     * type 0 asks for a riding route and type 1 for a walking route. Any other value runs a task
     * that does nothing, so no route#searched is sent. The outer catch covers only submission,
     * since the search itself runs later on the executor.
     */
    public void routeSearch(final LatLonPoint from, final LatLonPoint to, final int type) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
        LogUtil.i(CLASS_NAME, "routeSearch: " + fromAndTo.getFrom() + "," + fromAndTo.getTo() + "," + type);
        try {
            TaskExecutor.getInstance().submitTask(new Task() {
                @Override
                protected void doTask() {
                    if (type == 0) {
                        RouteSearch.RideRouteQuery rideRouteQuery = new RouteSearch.RideRouteQuery(fromAndTo);
                        // The empty result is seeded with the query before the blocking call, so
                        // that if the call throws, the handler can still read from and to out of
                        // it.
                        RideRouteResult result = new RideRouteResult();
                        result.setRideQuery(rideRouteQuery);
                        try {
                            result = mRouteSearch
                                    .calculateRideRoute(rideRouteQuery);
                            // On success, result is replaced by the SDK's own result.
                            handleRideRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
                        } catch (AMapException e1) {
                            e1.printStackTrace();
                            handleRideRouteSearched(result, e1.getErrorCode());
                        }
                    } else if (type == 1) {
                        RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo);
                        // Seeded with the query for the same reason as the riding result.
                        WalkRouteResult result = new WalkRouteResult();
                        result.setWalkQuery(walkRouteQuery);
                        try {
                            result = mRouteSearch
                                    .calculateWalkRoute(walkRouteQuery);
                            handleWalkRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
                        } catch (AMapException e1) {
                            e1.printStackTrace();
                            handleWalkRouteSearched(result, e1.getErrorCode());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMinZoomLevel(float minZoomLevel) {
        this.amap.setMinZoomLevel(minZoomLevel);
    }

    @Override
    public void setMaxZoomLevel(float maxZoomLevel) {
        this.amap.setMaxZoomLevel(maxZoomLevel);
    }

    @Override
    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.amap.setMapStatusLimits(latLngBounds);
    }


    @Override
    public void setTrafficEnabled(boolean trafficEnabled) {
        this.amap.setTrafficEnabled(trafficEnabled);
    }

    @Override
    public void setTouchPoiEnabled(boolean touchPoiEnabled) {
        this.amap.setTouchPoiEnable(touchPoiEnabled);
    }

    @Override
    public void setBuildingsEnabled(boolean buildingsEnabled) {
        this.amap.showBuildings(buildingsEnabled);
    }

    @Override
    public void setUseTile(boolean useTile) {
        LogUtil.i(CLASS_NAME, "setUseTile==>" + useTile);
        // Adds the overlay only on the first true, so repeated true values don't stack overlays.
        // false removes it and clears the flag so that a later true adds a fresh one; false with
        // no overlay does nothing.
        if (useTile && !hasLoadedTile) {
            hasLoadedTile = true;
            onlineTdtLoad(amap);
        } else if (!useTile) {
            if (null != mOverlay) {
                hasLoadedTile = false;
                mOverlay.remove();
                mOverlay = null;
            }
        }
    }

    @Override
    public void setLabelsEnabled(boolean labelsEnabled) {
        this.amap.showMapText(labelsEnabled);
    }

    @Override
    public void setCompassEnabled(boolean compassEnabled) {
        this.amap.getUiSettings().setCompassEnabled(compassEnabled);
    }

    @Override
    public void setScaleEnabled(boolean scaleEnabled) {
        this.amap.getUiSettings().setScaleControlsEnabled(scaleEnabled);
    }

    @Override
    public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
        this.amap.getUiSettings().setZoomGesturesEnabled(zoomGesturesEnabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
        this.amap.getUiSettings().setScrollGesturesEnabled(scrollGesturesEnabled);
    }

    @Override
    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        this.amap.getUiSettings().setRotateGesturesEnabled(rotateGesturesEnabled);
    }

    @Override
    public void setTiltGesturesEnabled(boolean tiltGesturesEnabled) {
        this.amap.getUiSettings().setTiltGesturesEnabled(tiltGesturesEnabled);
    }

    @Override
    public void setLogoBottomMargin(int y) {
        this.amap.getUiSettings().setLogoBottomMargin(y);
    }

    @Override
    public void setLogoLeftMargin(int x) {
        this.amap.getUiSettings().setLogoLeftMargin(x);
    }

    private CameraPosition getCameraPosition() {
        // Null when there is no map; map#update passes this value to
        // ConvertUtil.cameraPositionToMap.
        return this.amap != null ? this.amap.getCameraPosition() : null;
    }


    @Override
    public void onMyLocationChange(Location location) {
        // Sent only while the location layer is shown, as set by setMyLocationStyle.
        if (null != methodChannel && myLocationShowing) {
            Map<String, Object> locationMap = new HashMap<>(2);
            locationMap.put("location", ConvertUtil.location2Map(location));
            methodChannel.invokeMethod("location#changed",
                    locationMap);
            LogUtil.i(CLASS_NAME, "onMyLocationChange===>" + locationMap);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Fires while the camera is moving, so Dart can get many camera#onMove events per gesture;
        // unlike the finish event, it is not logged.
        if (null != methodChannel) {
            Map<String, Object> cameraPositionMap = new HashMap<>(2);
            cameraPositionMap.put("position",
                    ConvertUtil.cameraPositionToMap(cameraPosition));
            methodChannel.invokeMethod("camera#onMove",
                    cameraPositionMap);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Sent once the move ends, as camera#onMoveEnd with the final position.
        if (null != methodChannel) {
            Map<String, Object> cameraPositionMap = new HashMap<>(2);
            cameraPositionMap.put("position",
                    ConvertUtil.cameraPositionToMap(cameraPosition));
            methodChannel.invokeMethod("camera#onMoveEnd",
                    cameraPositionMap);
            LogUtil.i(CLASS_NAME, "onCameraChangeFinish===>" + cameraPositionMap);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tap and long press send the same latLng payload and differ only in method name.
        if (null != methodChannel) {
            Map<String, Object> locationMap = new HashMap<>(2);
            locationMap.put("latLng", ConvertUtil.latLngToList(latLng));
            methodChannel.invokeMethod("map#onTap",
                    locationMap);
            LogUtil.i(CLASS_NAME, "onMapClick===>" + locationMap);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (null != methodChannel) {
            Map<String, Object> locationMap = new HashMap<>(2);
            locationMap.put("latLng", ConvertUtil.latLngToList(latLng));
            methodChannel.invokeMethod("map#onLongPress",
                    locationMap);
            LogUtil.i(CLASS_NAME, "onMapLongClick===>" + locationMap);
        }
    }

    /**
     * Sends the touched POI, converted by ConvertUtil.poiToMap, as map#onPoiTouched.
     */
    @Override

    public void onPOIClick(Poi poi) {
        if (null != methodChannel) {
            Map<String, Object> locationMap = new HashMap<>(2);
            locationMap.put("poi", ConvertUtil.poiToMap(poi));
            methodChannel.invokeMethod("map#onPoiTouched",
                    locationMap);
            LogUtil.i(CLASS_NAME, "onPOIClick===>" + locationMap);
        }
    }

    /**
     * Arguments arrive as untyped objects; absent ones fall back to no animation, 250 ms and no
     * callback. duration may be any Number and is truncated to int, so 300.7 becomes 300 ms.
     */
    private void moveCamera(CameraUpdate cameraUpdate, Object animated, Object duration, Object needCallBack) {
        boolean realAnimated = false;
        long realDuration = 250;
        boolean realNeedCallBack = false;
        if (null != animated) {
            realAnimated = (boolean) animated;
        }
        if (null != duration) {
            realDuration = ((Number) duration).intValue();
        }
        if (null != needCallBack) {
            realNeedCallBack = (boolean) needCallBack;
        }
        if (null != amap) {
            // Without animation, duration and needCallBack are ignored and the camera jumps at
            // once.
            if (realAnimated) {
                if (realNeedCallBack) {
                    // Finish and cancel both send camera#onAnimateCameraFinish with an empty map,
                    // so Dart gets one event either way and cannot tell which one happened.
                    amap.animateCamera(cameraUpdate, realDuration, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            if (null != methodChannel) {
                                methodChannel.invokeMethod("camera#onAnimateCameraFinish",new HashMap<>());
                                LogUtil.i(CLASS_NAME, "animateCamera onFinish===>");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (null != methodChannel) {
                                methodChannel.invokeMethod("camera#onAnimateCameraFinish",new HashMap<>());
                                LogUtil.i(CLASS_NAME, "animateCamera onCancel===>");
                            }
                        }
                    });
                }else {
                    amap.animateCamera(cameraUpdate, realDuration,null);
                }

            } else {
                amap.moveCamera(cameraUpdate);
            }
        }
    }


    /**
     * Every reply carries errorCode, and "data" is added only on success with a non-null POI list.
     * An empty list yields empty "data".
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Runs as the PoiSearch listener and also directly from the search#poi catch block with a
        // null result; either way it calls the channel without posting to mHandler. Each POI
        // becomes a map of title, latitude, longitude, provinceName, cityName, adName and snippet,
        // in the SDK's order, and each item needs a non-null LatLonPoint.
        Map<String, Object> obj = new HashMap<>();

        obj.put("errorCode", rCode);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getPois() != null) {
                List<PoiItem> poiItems = poiResult.getPois();
                List<Object> list = new ArrayList<>();
                for (PoiItem poiItem : poiItems) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", poiItem.getTitle());
                    map.put("latitude", poiItem.getLatLonPoint().getLatitude());
                    map.put("longitude", poiItem.getLatLonPoint().getLongitude());
                    map.put("provinceName", poiItem.getProvinceName());
                    map.put("cityName", poiItem.getCityName());
                    map.put("adName", poiItem.getAdName());
                    map.put("snippet", poiItem.getSnippet());
                    list.add(map);
                }
                obj.put("data", list);
            }
        }
        LogUtil.i(CLASS_NAME, "search#poiSearched: " + obj);
        methodChannel.invokeMethod("search#poiSearched", obj);
    }

    /**
     * Single POI lookups are never started here, so this callback stays empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    private void handleRegeocodeResult(final RegeocodeResult result, int rCode) {
        // Runs on the TaskExecutor thread. errorCode and the query's latLng are always set, while
        // address fields are added only on success with a non-null formatted address. street and
        // streetNumber also need a street-number record, and poiName is the title of the first
        // POI. The payload is then posted to the main looper before sending.
        Map<String, Object> obj = new HashMap<>();
        obj.put("errorCode", rCode);

        obj.put("latLng", ConvertUtil.latLonPointToList(result.getRegeocodeQuery().getPoint()));
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                obj.put("formatAddress", result.getRegeocodeAddress().getFormatAddress());
                obj.put("province", result.getRegeocodeAddress().getProvince());
                obj.put("city", result.getRegeocodeAddress().getCity());
                obj.put("country", result.getRegeocodeAddress().getCountry());
                obj.put("district", result.getRegeocodeAddress().getDistrict());
                obj.put("building", result.getRegeocodeAddress().getBuilding());
                obj.put("neighborhood", result.getRegeocodeAddress().getNeighborhood());
                obj.put("cityCode", result.getRegeocodeAddress().getCityCode());
                if(null!=result.getRegeocodeAddress().getStreetNumber()){
                    obj.put("street", result.getRegeocodeAddress().getStreetNumber().getStreet());
                    obj.put("streetNumber", result.getRegeocodeAddress().getStreetNumber().getNumber());
                }
                obj.put("building", result.getRegeocodeAddress().getBuilding());
                List<PoiItem> poiItemList = result.getRegeocodeAddress().getPois();
                if (null != poiItemList && !poiItemList.isEmpty()) {
                    obj.put("poiName", poiItemList.get(0).getTitle());

                    // The POI list is only logged beyond its first title; Dart receives just
                    // poiName.
                    for (PoiItem poiItem : poiItemList) {
                        LogUtil.i(CLASS_NAME, "search#poiItem: " + poiItem.getTitle() + "." + poiItem.getAdName());
                    }
                }
            }
        }
        LogUtil.i(CLASS_NAME, "search#regeocodeSearched: " + obj + ",,result:" + result);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                methodChannel.invokeMethod("search#regeocodeSearched", obj);
            }
        });
    }

}
