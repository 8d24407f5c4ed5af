package com.obsavel.videoeditor.statistics;

/**
 * Analytics of material taps. No material has an event of its own (flag 0), so the screens send
 * their generic event with the material id.
 */
public class MaterialStatistics {

    public static Integer getFlag(int materialId, int materialType) {
        return 0;
    }

    public static String getEventName(int materialId, int materialType) {
        return "CLICK_MATERIAL_" + materialType + "_" + materialId;
    }
}
