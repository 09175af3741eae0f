package com.dalbelio.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalbelio.R;
import com.dalbelio.configuration.AppInfoFactory;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.TLUtility;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Badge Manager class handle badge elements and provide badge manipulation methods
 *      Json response structure:
 *      if has items:
 *          component name :
 *              total -> store component badge count, sum of category counts would end up being this value
 *              items -> store item ids that don't belong to any category
 *              categories_badge_count -> store item counts for each category, hash map with option id as key and item count as value
 *
 *      if no items:
 *          total -> store component badge count, sum of category counts would end up being this value
 *          categories_badge_count -> store item counts for each category, hash map with option id as key and item count as value
 *
 */
public class BadgeManager extends Observable implements Requestable {
    public static final String TAG = "MISTERPARK";

    private Context mContext;

    private static BadgeManager mInstance;

    private ArrayList<ComponentBadgeInfo> mBadgeInfos;

    public static final String BADGE_INFO_FILE_NAME = "badge_infos";
    public static final String BADGE_INFO_VERSION_PREF_KEY = "BADGE_INFO_VERSION";

    public static final String APP_LAUNCH_PREF_KEY = "APP_LAUNCH_DATE";

    public BadgeManager(Context context) {
        mContext = context;

        loadBadgeInfoFromFile();
    }

    @Override
    public void setData(int startId, Object data) {

        // startId is not used. Parsing and the file update finish before observers hear about the
        // refresh.
        setBadgeInfoFromResponse((String)data);

        setChanged();
        // A refresh event carries no component or item and a delta of 0.
        BadgeManagerEvent event = new BadgeManagerEvent("",BadgeManagerEvent.EVENT_TYPE_REFRESH, "", 0);
        notifyObservers(event);
    }

    @Override
    public void setException(int startId, Exception e) {

    }

    /**
     * Lazily creates one shared instance. The context passed on later calls is ignored.
     */
    public static BadgeManager getInstance(Context context){

        if(mInstance == null) {
            mInstance = new BadgeManager(context);
            mInstance.loadBadgeInfoFromFile();
        }

        return mInstance;
    }

    /**
     * Only the preference keys are removed, not the badge file. The next feed then requests
     * version 0, and any version above 0 replaces the file.
     */
    public void clear(){
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getString(R.string.mobitle_shared_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(APP_LAUNCH_PREF_KEY);
        editor.remove(BADGE_INFO_VERSION_PREF_KEY);
        editor.apply();
    }

    public String getMenuBadgeInfoJson(){
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo entry = it.next();
            // Counts are sent as strings, for example {"album":"3"}.
            map.put(entry.componentName, entry.componentBadgeCount.intValue() + "");
        }
        return new Gson().toJson(map);
    }

    public void removeVolatileBadge(String componentName){

        // Only these four component names are cleared; any other name is ignored.
        for (String name : new String[]{"album", "link", "map", "youtube"}) {
            if(componentName != null && componentName.equals(name)) {
                removeComponentItemIds(componentName);
            }
        }
    }

    public void refreshComponentBadgeInfo(String[] componentNames){
        if(mBadgeInfos == null){
            return;
        }
        // Components absent from componentNames are zeroed but stay in the list. They then report
        // no badge until the next feed.
        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();

            boolean toBeRemoved = true;
            // The match is exact and case-sensitive. A null entry in componentNames throws.
            for (String componentName : componentNames){
                if(componentName.equals(badgeInfo.componentName)){
                    toBeRemoved = false;
                }
            }

            if(toBeRemoved){
                badgeInfo.componentBadgeCount = 0;
                badgeInfo.categoryBadgeCount = new HashMap<String, Integer>();
                badgeInfo.itemIds = new ArrayList<Integer>();
            }
        }

        saveBadgeInfo(mBadgeInfos);
    }

    public void setLastBadgeInfoVersion(Integer version){
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getString(R.string.mobitle_shared_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(BADGE_INFO_VERSION_PREF_KEY, version);
        editor.apply();
    }

    public Integer getLastBadgeInfoVersion(){
        SharedPreferences sp = mContext.getSharedPreferences(
                mContext.getString(R.string.mobitle_shared_preference), Context.MODE_PRIVATE);
        // Returns 0 until a version is stored, so the first feed request asks for version 0.
        return sp.getInt(BADGE_INFO_VERSION_PREF_KEY, 0);
    }

    public void setFirstAppLaunchDateNow(){
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getString(R.string.mobitle_shared_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(APP_LAUNCH_PREF_KEY, System.currentTimeMillis());
        editor.apply();
    }

    public Long getFirstAppLaunchDate(){
        SharedPreferences sp = mContext.getSharedPreferences(
                mContext.getString(R.string.mobitle_shared_preference), Context.MODE_PRIVATE);
        return sp.getLong(APP_LAUNCH_PREF_KEY, 0);
    }

    public boolean isAppLaunchDateBefore(Date date){
        // A stored launch time equal to the date counts as before. An unset launch time reads as
        // 0, so it counts as before any date after the epoch.
        return getFirstAppLaunchDate() <= date.getTime();
    }

    public Boolean isComponentHasBadge(String componentName){

        if(mBadgeInfos == null){
            return false;
        }

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            if(badgeInfo.componentName.equals(componentName) && badgeInfo.componentBadgeCount > 0){
                return true;
            }
        }

        return false;
    }

    public Boolean isComponentHasBadge(String componentName, Integer itemId){

        if(mBadgeInfos == null){
            return false;
        }

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            if(badgeInfo.componentName.equals(componentName) && badgeInfo.itemIds.indexOf(itemId) >= 0){
                return true;
            }
        }

        return false;
    }

    public void removeComponentItemIds(String componentName){

        if(mBadgeInfos == null){
            return;
        }

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            // Every entry with this name is reset. Observers are notified and the file is
            // rewritten even when nothing matched.
            if(badgeInfo.componentName.equals(componentName)){
                badgeInfo.componentBadgeCount = 0;
                badgeInfo.itemIds = new ArrayList<Integer>();
                badgeInfo.categoryBadgeCount = new HashMap<String, Integer>();
            }
        }

        setChanged();
        BadgeManagerEvent event = new BadgeManagerEvent(componentName, BadgeManagerEvent.EVENT_TYPE_ITEM, "", -1);
        notifyObservers(event);

        saveBadgeInfo(mBadgeInfos);
    }

    public void removeComponentItemId(String componentName, Integer itemId){

        if(mBadgeInfos == null){
            return;
        }

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            if(badgeInfo.componentName.equals(componentName)){

                // Only the first occurrence of the id is removed. The count drops by one for each
                // matching component entry.
                int itemIndex = badgeInfo.itemIds.indexOf(itemId);
                if(itemIndex >= 0){
                    Integer categoryCount = badgeInfo.categoryBadgeCount.get(itemId);
                    badgeInfo.itemIds.remove(itemIndex);
                    badgeInfo.componentBadgeCount--;

                    setChanged();
                    BadgeManagerEvent event = new BadgeManagerEvent(componentName, BadgeManagerEvent.EVENT_TYPE_ITEM, itemId + "", -1);
                    notifyObservers(event);
                }
            }
        }

        saveBadgeInfo(mBadgeInfos);
    }

    public boolean addCountToCategory(String componentName, String categoryName, Integer badgeDelta){

        if(mBadgeInfos == null){
            return false;
        }

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();

            // Only categories already present are updated, and badgeDelta may be negative. For
            // example, a count of 5 with a delta of -1 gives 4.
            if(badgeInfo.componentName.equals(componentName) && badgeInfo.categoryBadgeCount.containsKey(categoryName)) {
                Integer categoryBadgeCount = badgeInfo.categoryBadgeCount.get(categoryName);

                badgeInfo.categoryBadgeCount.put(categoryName, categoryBadgeCount + badgeDelta);

                // The file is written before observers are notified, so listeners that reload from
                // the file see the new count.
                saveBadgeInfo(mBadgeInfos);

                setChanged();
                // A badgeDelta of -1 is sent no matter what delta was applied.
                BadgeManagerEvent event = new BadgeManagerEvent(componentName, BadgeManagerEvent.EVENT_TYPE_CATEGORY, categoryName, -1);
                notifyObservers(event);

                return true;
            }
        }

        return false;
    }

    public void setComponentBadgeInfo(String componentName, ComponentBadgeInfo newBadgeInfo){

        boolean infoExist = false;
        ComponentBadgeInfo oldBadgeInfo = null;

        // Reads mBadgeInfos without a null check. The constructor always sets it to a non-null
        // list.
        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            if(badgeInfo.componentName.equals(componentName)){
                infoExist = true;
                oldBadgeInfo = badgeInfo;
            }
        }

        if(infoExist){
            // The existing entry is removed and the new one appended, so the component moves to
            // the end of the list. Only the last matching entry is removed.
            mBadgeInfos.remove(oldBadgeInfo);
        }
        mBadgeInfos.add(newBadgeInfo);

        saveBadgeInfo(mBadgeInfos);
    }

    public void addComponentItems(String componentName, List<Integer> itemIds){

        boolean infoExist = false;

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            if(badgeInfo.componentName.equals(componentName)){
                infoExist = true;

                for(Iterator<Integer> it2 = itemIds.iterator(); it2.hasNext(); ){
                    Integer itemId = it2.next();
                    if(badgeInfo.itemIds.indexOf(itemId) == -1){
                        badgeInfo.itemIds.add(itemId);
                    }
                }

                // The count is recomputed from the de-duplicated list. For example, existing [1,
                // 2] plus [2, 3] gives [1, 2, 3], so the count is 3.
                badgeInfo.componentBadgeCount = badgeInfo.itemIds.size();
            }
        }

        if(!infoExist){
            // A new entry keeps the caller's list as is, without removing duplicates, and its
            // count is that list's size.
            ComponentBadgeInfo newBadgeInfo = new ComponentBadgeInfo(componentName, itemIds.size(), new HashMap<String, Integer>(), itemIds);
            mBadgeInfos.add(newBadgeInfo);
        }

        saveBadgeInfo(mBadgeInfos);
    }

    public ComponentBadgeInfo getComponentBadgeInfo(String componentName){

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            if(badgeInfo.componentName.equals(componentName)){
                return badgeInfo;
            }
        }

        return null;
    }

    public Integer getComponentBadgeCount(String componentName){

        ComponentBadgeInfo badgeInfo = getComponentBadgeInfo(componentName);
        if(badgeInfo != null){
            return badgeInfo.componentBadgeCount;
        }
        return 0;
    }

    /**
     * Sums all component counts. A null count in any entry throws here.
     */
    public Integer getAppBadgeCount(){
        Integer count = 0;
        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            count += badgeInfo.componentBadgeCount;
        }

        return count;
    }

    /**
     * Returns 0 for an unknown component or category.
     */
    public Integer getCategoryBadgeCount(String componentName, String categoryName){

        if(mBadgeInfos == null){
            return 0;
        }

        for (Iterator<ComponentBadgeInfo> it = mBadgeInfos.iterator(); it.hasNext(); ) {
            ComponentBadgeInfo badgeInfo = it.next();
            if(badgeInfo.componentName.equals(componentName) && badgeInfo.categoryBadgeCount.containsKey(categoryName)) {
                return badgeInfo.categoryBadgeCount.get(categoryName);
            }
        }

        return 0;
    }

    @SuppressWarnings("unchecked")
    public void loadBadgeInfoFromFile(){
        // A missing or unreadable file leaves an empty list, so mBadgeInfos is never null after
        // loading.
        ArrayList<ComponentBadgeInfo> badgeInfoFromFile = (ArrayList<ComponentBadgeInfo>)TLUtility.readFromFileWithAppId(mContext, BADGE_INFO_FILE_NAME);
        if(badgeInfoFromFile != null){
            mBadgeInfos = badgeInfoFromFile;
        }
        else{
            mBadgeInfos = new ArrayList<ComponentBadgeInfo>();
        }
    }

    public boolean saveBadgeInfo(ArrayList<ComponentBadgeInfo> newBadges){

        // Returns whatever the write reports. Callers here ignore a failed write, so memory and
        // file can differ.
        return TLUtility.writeToFileWithAppId(mContext, newBadges, BADGE_INFO_FILE_NAME);
    }

    /**
     * Applies a badge feed only when its "version" is newer than the stored one. For example, with
     * stored version 3, a response with version 4 replaces the badge file and stores 4. A response
     * with version 3 stops parsing, and the current file is reloaded.
     */
    public void setBadgeInfoFromResponse(String jsonResponse){

        Integer lastBadgeInfoVersion = getLastBadgeInfoVersion();
        ArrayList<ComponentBadgeInfo> newBadgeInfo = new ArrayList<ComponentBadgeInfo>();
        boolean hasNewVersion = false;
        Integer newBadgeVersion = lastBadgeInfoVersion;

        try{
            JSONObject rootObject = new JSONObject(jsonResponse);

            //Process response
            Iterator iterator = rootObject.keys();
            // Dates in "release_date" must match this exact pattern, for example "2000-01-31
            // 09:00:00". A parse failure ends in the catch below.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
            while (iterator.hasNext()){
                String componentName = (String) iterator.next();

                if(componentName.equals("release_date")){
                    Date releaseDate = formatter.parse((String)rootObject.get(componentName));
                    // The loop stops here when the app was first launched after the release date.
                    // Any component read before this key stays in the new list.
                    if(!isAppLaunchDateBefore(releaseDate)){
                        Log.i(TAG, "no rel date");
                        break;
                    }
                }
                else if(componentName.equals("version")){
                    newBadgeVersion = (Integer)rootObject.get(componentName);
                    // The new version is remembered even when it is not newer, but it is written
                    // only when hasNewVersion is set.
                    if(lastBadgeInfoVersion < newBadgeVersion){
                        hasNewVersion = true;
                    }
                    else{
                        // Stored badges are already up to date
                        break;
                    }
                }
                else{
                    ComponentBadgeInfo componentBadgeInfo = null;
                    JSONObject componentBadgeObject = rootObject.getJSONObject(componentName);

                    Integer badgeTotalCount = null;
                    JSONArray badgeItems = null;
                    JSONObject categoryBadgeCountObject = null;

                    if(componentBadgeObject.has("total")){
                        badgeTotalCount = (Integer)componentBadgeObject.get("total");
                    }
                    if(componentBadgeObject.has("items")){
                        badgeItems = componentBadgeObject.getJSONArray("items");
                    }
                    if(componentBadgeObject.has("categories_badge_count")){
                        categoryBadgeCountObject = componentBadgeObject.getJSONObject("categories_badge_count");
                    }

                    List<Integer> itemIds = new ArrayList<Integer>();
                    HashMap<String, Integer> categoryBadgeCount = new HashMap<String, Integer>();

                    // Each item id may come as a JSON number or as a numeric string. For example,
                    // both 12 and "12" become 12. A non-numeric string throws, and the outer catch
                    // absorbs it.
                    if(badgeItems != JSONObject.NULL && badgeItems != null){
                        for(int i=0; i < badgeItems.length(); i++){
                            Integer itemId = badgeItems.get(i) instanceof Integer ? (Integer)badgeItems.get(i) : Integer.parseInt((String) badgeItems.get(i));
                            itemIds.add(itemId);
                        }
                    }

                    if(categoryBadgeCountObject != JSONObject.NULL && categoryBadgeCountObject != null){
                        Iterator badgeCategoryIterator = categoryBadgeCountObject.keys();
                        while (badgeCategoryIterator.hasNext()){
                            String key = (String)badgeCategoryIterator.next();
                            // Category counts must be JSON integers. Any other type throws a
                            // ClassCastException, which the outer catch handles.
                            Integer count = (Integer) categoryBadgeCountObject.get(key);
                            categoryBadgeCount.put(key, count);
                        }
                    }

                    // The total stays null when the component object has no "total" key.
                    componentBadgeInfo = new ComponentBadgeInfo(componentName, badgeTotalCount, categoryBadgeCount, itemIds);
                    newBadgeInfo.add(componentBadgeInfo);
                }
            }
        }
        catch (Exception exception){
            Log.e(TAG, "request error: " + exception);
            // a feed read only in part keeps the stored badges and version
            hasNewVersion = false;
        }

        if(hasNewVersion){
            setLastBadgeInfoVersion(newBadgeVersion);

            // The list is read back from the file, so mBadgeInfos holds the deserialized copy
            // rather than the list built above.
            TLUtility.writeToFileWithAppId(mContext, newBadgeInfo, BADGE_INFO_FILE_NAME);
            mBadgeInfos = (ArrayList<ComponentBadgeInfo>)TLUtility.readFromFileWithAppId(mContext, BADGE_INFO_FILE_NAME);
        }
        else{
            // With no newer version, the in-memory state is rebuilt from the file. If no file
            // exists, the state is an empty list.
            ArrayList<ComponentBadgeInfo> badgeInfoFromFile = (ArrayList<ComponentBadgeInfo>)TLUtility.readFromFileWithAppId(mContext, BADGE_INFO_FILE_NAME);
            if(badgeInfoFromFile != null){
                mBadgeInfos = badgeInfoFromFile;
            }
            else{
                mBadgeInfos = new ArrayList<ComponentBadgeInfo>();
            }
        }
    }

    public void loadBadgeInfo(Requestable requestable, int startId){

        String badgeFeedUrl = getFeedUrl();
        BadgeRequest badgeRequest = new BadgeRequest(mContext, badgeFeedUrl);

        Log.d("MPLOG", "load badge: " + badgeFeedUrl);

        badgeRequest.runThread(requestable, startId);
    }

    public void loadBadgeInfoSelf(){

        String badgeFeedUrl = getFeedUrl();
        BadgeRequest badgeRequest = new BadgeRequest(mContext, badgeFeedUrl);

        // The request calls back into setData on this instance; the id 1000 is not read by
        // setData.
        badgeRequest.runThread(this, 1000);
    }

    /**
     * Runs the request on the calling thread. Any failure is swallowed, and the current list is
     * returned unchanged.
     */
    public ArrayList<ComponentBadgeInfo> loadBadgeInfo(){

        String badgeFeedUrl = getFeedUrl();
        BadgeRequest badgeRequest = new BadgeRequest(mContext, badgeFeedUrl);

        try{
            String response = (String)badgeRequest.performRequest();
            setBadgeInfoFromResponse(response);
        }
        catch (Exception e){

        }

        return mBadgeInfos;
    }

    private String getFeedUrl(){
        String feedUrlFormat = AppInfoFactory.getAppInfo(mContext).getProviderHost() + "/feed/%s/badge/%d/";
        return String.format(feedUrlFormat, MPConfiguration.getInstance().getAppId(mContext), getLastBadgeInfoVersion());
    }

    /**
     * Event passed to observers. The type tells whether componentName, itemId or a category name
     * in itemId applies.
     */
    public class BadgeManagerEvent{

        public final static String EVENT_TYPE_ITEM = "type_item";
        public final static String EVENT_TYPE_CATEGORY = "type_category";
        public final static String EVENT_TYPE_REFRESH = "type_refresh";

        public String type;
        public String componentName;
        public String itemId;
        public Integer badgeDelta;

        public BadgeManagerEvent(String componentName, String type, String itemId, Integer badgeDelta) {

            this.componentName = componentName;
            this.type = type;
            this.itemId = itemId;
            this.badgeDelta = badgeDelta;
        }
    }
}
