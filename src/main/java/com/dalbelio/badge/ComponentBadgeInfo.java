package com.dalbelio.badge;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/*
 * Component badge info class store badge count and related data for a componet
 * - componentName: string name of the component as ID
 * - componentBadgeCount: total number of badges in component
 * - categoryBadgeCount: hash map of option ids and item count of each categories
 * - itemIds: List of item ids that don't belong to any category
 */
public class ComponentBadgeInfo implements Serializable{

    public Integer componentBadgeCount;
    public String componentName;
    public HashMap<String, Integer> categoryBadgeCount;
    public List<Integer> itemIds;

    /**
     * The count and maps are stored as given, without copying, and the count may be null when the
     * feed has no total.
     */
    public ComponentBadgeInfo(String componentName, Integer badgeCount, HashMap<String, Integer> categoryBadgeCount, List<Integer> itemIds) {

        this.componentName = componentName;
        this.componentBadgeCount = badgeCount;
        this.categoryBadgeCount = categoryBadgeCount;
        this.itemIds = itemIds;
    }

    /**
     * Returns 0 both when the map is missing and when the option id has no entry.
     */
    public Integer getCategoryBadgeCount(String optionId){

        if(categoryBadgeCount == null){
            return 0;
        }
        else{
            Integer badgeCount = categoryBadgeCount.get(optionId);
            return badgeCount == null ? 0 : badgeCount;
        }
    }

    @Override
    public String toString() {
        return String.format("\nComponent: %s\nComponet Badge: %d\nCategoryBadge: %s\nItem ids: %s", componentName, componentBadgeCount, categoryBadgeCount, itemIds);
    }
}
