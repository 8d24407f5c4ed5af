/*
 * Looks up ad identifiers for a named ad placement, such as "exit_ad" or "Share_Ad", picking the
 * value that belongs to whichever app variant is active. There is one lookup method per identifier
 * scheme, plus getRegionCode, which takes no key and returns one string per variant. Each method
 * asks the HomeTabSelector singleton six variant predicates, always in first-to-sixth order, then
 * matches the key against string literals in a nested if-else chain. The class keeps no mutable
 * state, so each result depends only on the argument and what HomeTabSelector reports at that
 * moment. A key that is unknown or null, or a state where no predicate is true, gives 0 or an
 * empty string.
 */
package com.obsavel.videoeditor.ads2;

/**
 * A single shared instance serves every caller through getInstance. It has no instance fields, so
 * the instance only gives the lookups a common entry point.
 */
public class AdIdProvider {

    /**
     * Created eagerly when the class is initialized, so getInstance needs no null check or lazy
     * setup, and the JVM's class-initialization rules make this assignment run exactly once.
     */
    private static AdIdProvider instance = new AdIdProvider();

    /**
     * Private so that the static field above stays the only instance. The body is empty because
     * there are no fields to set up.
     */
    private AdIdProvider(){}

    /**
     * Returns the object built at class load, so every call gets the same reference and all
     * lookups share it.
     */
    public static AdIdProvider getInstance() {
        return instance;
    }

    /**
     * @param adIdType 获取广告adid
     */

    public int getAdId(String adIdType) {
        // Stays 0 when none of the six variant predicates is true, or when the key matches none of
        // the thirteen keys tested in the chosen branch. Callers therefore get 0 for an unknown or
        // null key. For example, getAdId("banner") returns 0 in every variant.
        int adId = 0;
        // The first predicate that returns true decides the branch, and later predicates are then
        // never called. If two predicates were ever true at once, only the earlier variant's ids
        // could come back. HomeTabSelector.getInstance() is fetched again for every test rather
        // than stored in a local.
        if (HomeTabSelector.getInstance().isFirstAppVariant()){
            // Each test puts the literal on the left, so a null adIdType makes every equals call
            // return false. The method then falls through to 0 instead of throwing. Matching is
            // exact and case-sensitive, so "Exit_ad" or "exit_ad " with a trailing space matches
            // nothing.
            if ("exit_ad".equals(adIdType)) {
                adId = 150282;
            } else if ("Share_Ad".equals(adIdType)) {
                // Worked example: while the first variant predicate is true, getAdId("Share_Ad")
                // fails the "exit_ad" test, lands here and returns 150283.
                adId = 150283;
            } else if ("Material_Store".equals(adIdType)) {
                adId = 150284;
            } else if ("My_Studio".equals(adIdType)) {
                adId = 150285;
            }else if ("My_Draft".equals(adIdType)) {
                // This method handles "My_Draft" in all six variants. getAdUnitId has no
                // "My_Draft" test, so the same key gives an empty string there while it gives a
                // number here.
                adId = 150737;
            }else if ("Material_list".equals(adIdType)) {
                adId = 150286;
            }else if ("Material_list_moti".equals(adIdType)) {
                adId = 150287;
            }else if ("Exporting_Ad".equals(adIdType)) {
                adId = 150290;
            }
            else if ("1080P_moti".equals(adIdType)) {
                adId = 150293;
            }else if ("Gif_moti".equals(adIdType)) {
                adId = 150294;
            }else if ("Mosaic_moti".equals(adIdType)) {
                adId = 150295;
            }else if ("vipNew".equals(adIdType)) {
                // "vipNew" is handled here and in getAdUnitId only. getAdmobId, getAdCode and
                // getFacebookId have no test for it and return an empty string.
                adId = 152963;
            }else if ("home_interstitial".equals(adIdType)) {
                adId = 153126;
            }
        }  else if (HomeTabSelector.getInstance().isSecondAppVariant()){
            // Reached only when the first predicate is false. It tests the same thirteen keys in
            // the same order, each mapped to this variant's own number. For example, "exit_ad"
            // gives 150271 here but 150282 in the first branch.
            if ("exit_ad".equals(adIdType)) {
                adId = 150271;
            } else if ("Share_Ad".equals(adIdType)) {
                adId = 150272;
            } else if ("Material_Store".equals(adIdType)) {
                adId = 150273;
            } else if ("My_Studio".equals(adIdType)) {
                adId = 150274;
            }else if ("My_Draft".equals(adIdType)) {
                adId = 150736;
            }else if ("Material_list".equals(adIdType)) {
                adId = 150275;
            }else if ("Material_list_moti".equals(adIdType)) {
                adId = 150276;
            }else if ("Exporting_Ad".equals(adIdType)) {
                adId = 150278;
            }
            else if ("1080P_moti".equals(adIdType)) {
                adId = 150279;
            }else if ("Gif_moti".equals(adIdType)) {
                adId = 150280;
            }else if ("Mosaic_moti".equals(adIdType)) {
                adId = 150281;
            }else if ("vipNew".equals(adIdType)) {
                adId = 152962;
            }else if ("home_interstitial".equals(adIdType)) {
                adId = 153125;
            }
        }        else if (HomeTabSelector.getInstance().isThirdAppVariant()){
            // Third variant, tested only after the first two predicates return false. Worked
            // example: "Exporting_Ad" fails the seven earlier tests and returns 150970 from this
            // branch.
            if ("exit_ad".equals(adIdType)) {
                adId = 150962;
            } else if ("Share_Ad".equals(adIdType)) {
                adId = 150963;
            } else if ("Material_Store".equals(adIdType)) {
                adId = 150964;
            } else if ("My_Studio".equals(adIdType)) {
                adId = 150965;
            }else if ("My_Draft".equals(adIdType)) {
                adId = 150966;
            }else if ("Material_list".equals(adIdType)) {
                adId = 150967;
            }else if ("Material_list_moti".equals(adIdType)) {
                adId = 150968;
            }else if ("Exporting_Ad".equals(adIdType)) {
                adId = 150970;
            }
            else if ("1080P_moti".equals(adIdType)) {
                adId = 150971;
            }else if ("Gif_moti".equals(adIdType)) {
                adId = 150972;
            }else if ("Mosaic_moti".equals(adIdType)) {
                adId = 150973;
            }else if ("vipNew".equals(adIdType)) {
                adId = 152960;
            }else if ("home_interstitial".equals(adIdType)) {
                adId = 153123;
            }

        } else if (HomeTabSelector.getInstance().isFourthAppVariant()){
            // Reached after the first three predicates are false. In this branch the thirteen keys
            // map to consecutive numbers in chain order: 153428 for "exit_ad", 153429 for
            // "Share_Ad", and so on up to 153440 for "home_interstitial".
            if ("exit_ad".equals(adIdType)) {
                adId = 153428;
            } else if ("Share_Ad".equals(adIdType)) {
                adId = 153429;
            } else if ("Material_Store".equals(adIdType)) {
                adId = 153430;
            } else if ("My_Studio".equals(adIdType)) {
                adId = 153431;
            }else if ("My_Draft".equals(adIdType)) {
                adId = 153432;
            }else if ("Material_list".equals(adIdType)) {
                adId = 153433;
            }else if ("Material_list_moti".equals(adIdType)) {
                adId = 153434;
            }else if ("Exporting_Ad".equals(adIdType)) {
                adId = 153435;
            }
            else if ("1080P_moti".equals(adIdType)) {
                adId = 153436;
            }else if ("Gif_moti".equals(adIdType)) {
                adId = 153437;
            }else if ("Mosaic_moti".equals(adIdType)) {
                adId = 153438;
            }else if ("vipNew".equals(adIdType)) {
                adId = 153439;
            }else if ("home_interstitial".equals(adIdType)) {
                adId = 153440;
            }

        }else if (HomeTabSelector.getInstance().isFifthAppVariant()){
            // Fifth variant. Its values also run consecutively in chain order, from 153899 to
            // 153911. For example, "My_Draft", the fifth key tested, returns 153903.
            if ("exit_ad".equals(adIdType)) {
                adId = 153899;
            } else if ("Share_Ad".equals(adIdType)) {
                adId = 153900;
            } else if ("Material_Store".equals(adIdType)) {
                adId = 153901;
            } else if ("My_Studio".equals(adIdType)) {
                adId = 153902;
            }else if ("My_Draft".equals(adIdType)) {
                adId = 153903;
            }else if ("Material_list".equals(adIdType)) {
                adId = 153904;
            }else if ("Material_list_moti".equals(adIdType)) {
                adId = 153905;
            }else if ("Exporting_Ad".equals(adIdType)) {
                adId = 153906;
            }
            else if ("1080P_moti".equals(adIdType)) {
                adId = 153907;
            }else if ("Gif_moti".equals(adIdType)) {
                adId = 153908;
            }else if ("Mosaic_moti".equals(adIdType)) {
                adId = 153909;
            }else if ("vipNew".equals(adIdType)) {
                adId = 153910;
            }else if ("home_interstitial".equals(adIdType)) {
                adId = 153911;
            }

        }else if (HomeTabSelector.getInstance().isSixthAppVariant()){
            // Last variant tested. If this predicate is also false, no branch runs and adId keeps
            // its initial 0. Here the values run from 153912 for "exit_ad" to 153924 for
            // "home_interstitial", starting right after the fifth variant's last value.
            if ("exit_ad".equals(adIdType)) {
                adId = 153912;
            } else if ("Share_Ad".equals(adIdType)) {
                adId = 153913;
            } else if ("Material_Store".equals(adIdType)) {
                adId = 153914;
            } else if ("My_Studio".equals(adIdType)) {
                adId = 153915;
            }else if ("My_Draft".equals(adIdType)) {
                adId = 153916;
            }else if ("Material_list".equals(adIdType)) {
                adId = 153917;
            }else if ("Material_list_moti".equals(adIdType)) {
                adId = 153918;
            }else if ("Exporting_Ad".equals(adIdType)) {
                adId = 153919;
            }
            else if ("1080P_moti".equals(adIdType)) {
                adId = 153920;
            }else if ("Gif_moti".equals(adIdType)) {
                adId = 153921;
            }else if ("Mosaic_moti".equals(adIdType)) {
                adId = 153922;
            }else if ("vipNew".equals(adIdType)) {
                adId = 153923;
            }else if ("home_interstitial".equals(adIdType)) {
                adId = 153924;
            }

        }

        // Single exit point. It returns the value set by the one matching key test, or the initial
        // 0 if no test matched.
        return adId;
    }


    /**
     * 返回当前应用配置对应的code
     */
    public String getRegionCode() {
        // Stays empty when none of the six variant predicates is true. Otherwise exactly one of
        // the six strings below replaces it.
        String countryCode = "";
        // Uses the same first-to-sixth order as the keyed lookups. For one HomeTabSelector state,
        // the string returned here comes from the same variant whose ids the other methods return.
        // For example, when the second predicate is the first true one, this returns "APP_KEY_02".
        if (HomeTabSelector.getInstance().isFirstAppVariant()){
            countryCode = "APP_KEY_01";
        }else if (HomeTabSelector.getInstance().isSecondAppVariant()){
            countryCode = "APP_KEY_02";
        }else if (HomeTabSelector.getInstance().isThirdAppVariant()){
            countryCode = "APP_KEY_03";
        }else if (HomeTabSelector.getInstance().isFourthAppVariant()){
            countryCode = "APP_KEY_04";
        }else if (HomeTabSelector.getInstance().isFifthAppVariant()){
            countryCode = "APP_KEY_05";
        }else if (HomeTabSelector.getInstance().isSixthAppVariant()){
            countryCode = "APP_KEY_06";
        }

        // There is no key argument, so there is no unknown-key case. The empty string comes back
        // only when every variant predicate was false.
        return countryCode;
    }

    /**
     * @return 返回unitID
     */
    public String getAdUnitId(String adIdType) {
        // Stays empty for an unknown or null key, for "My_Draft" (which no branch here tests), and
        // when no variant predicate is true.
        String unitId = "";
        // Same variant order as getAdId. Each branch tests twelve keys: getAdId's list without
        // "My_Draft", in the same relative order.
        if (HomeTabSelector.getInstance().isFirstAppVariant()){
            // The literal-first equals keeps a null adIdType from throwing. Worked example: in the
            // first variant, "exit_ad" returns "PLACEMENT_ID_01". Across the six branches the
            // literals are numbered 01 to 72, twelve per variant in chain order.
            if ("exit_ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_01";
            } else if ("Share_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_02";
            }  else if ("Material_Store".equals(adIdType)) {
                unitId = "PLACEMENT_ID_03";
            } else if ("My_Studio".equals(adIdType)) {
                unitId = "PLACEMENT_ID_04";
            }else if ("Material_list".equals(adIdType)) {
                unitId = "PLACEMENT_ID_05";
            }else if ("Material_list_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_06";
            }else if ("Exporting_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_07";
            }else if ("1080P_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_08";
            }else if ("Gif_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_09";
            }else if ("Mosaic_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_10";
            }else if ("vipNew".equals(adIdType)) {
                unitId = "PLACEMENT_ID_11";
            }else if ("home_interstitial".equals(adIdType)) {
                unitId = "PLACEMENT_ID_12";
            }

        }  else if (HomeTabSelector.getInstance().isSecondAppVariant()){
            // Second variant. Its placements are numbered 13 to 24 in chain order, so
            // "home_interstitial", the last key tested, returns "PLACEMENT_ID_24".
            if ("exit_ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_13";
            } else if ("Share_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_14";
            } else if ("Material_Store".equals(adIdType)) {
                unitId = "PLACEMENT_ID_15";
            } else if ("My_Studio".equals(adIdType)) {
                unitId = "PLACEMENT_ID_16";
            }else if ("Material_list".equals(adIdType)) {
                unitId = "PLACEMENT_ID_17";
            }else if ("Material_list_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_18";
            }else if ("Exporting_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_19";
            }else if ("1080P_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_20";
            }else if ("Gif_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_21";
            }else if ("Mosaic_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_22";
            }else if ("vipNew".equals(adIdType)) {
                unitId = "PLACEMENT_ID_23";
            }else if ("home_interstitial".equals(adIdType)) {
                unitId = "PLACEMENT_ID_24";
            }

        }        else if (HomeTabSelector.getInstance().isThirdAppVariant()){
            // Third variant. "Material_list", the fifth key tested, returns "PLACEMENT_ID_29",
            // which is 24 plus its position in the chain.
            if ("exit_ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_25";
            } else if ("Share_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_26";
            } else if ("Material_Store".equals(adIdType)) {
                unitId = "PLACEMENT_ID_27";
            } else if ("My_Studio".equals(adIdType)) {
                unitId = "PLACEMENT_ID_28";
            }else if ("Material_list".equals(adIdType)) {
                unitId = "PLACEMENT_ID_29";
            }else if ("Material_list_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_30";
            }else if ("Exporting_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_31";
            }else if ("1080P_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_32";
            }else if ("Gif_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_33";
            }else if ("Mosaic_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_34";
            }else if ("vipNew".equals(adIdType)) {
                unitId = "PLACEMENT_ID_35";
            }else if ("home_interstitial".equals(adIdType)) {
                unitId = "PLACEMENT_ID_36";
            }

        }else if (HomeTabSelector.getInstance().isFourthAppVariant()){
            // Fourth variant, numbered 37 to 48. "vipNew", the eleventh key, returns
            // "PLACEMENT_ID_47".
            if ("exit_ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_37";
            } else if ("Share_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_38";
            } else if ("Material_Store".equals(adIdType)) {
                unitId = "PLACEMENT_ID_39";
            } else if ("My_Studio".equals(adIdType)) {
                unitId = "PLACEMENT_ID_40";
            }else if ("Material_list".equals(adIdType)) {
                unitId = "PLACEMENT_ID_41";
            }else if ("Material_list_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_42";
            }else if ("Exporting_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_43";
            }else if ("1080P_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_44";
            }else if ("Gif_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_45";
            }else if ("Mosaic_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_46";
            }else if ("vipNew".equals(adIdType)) {
                unitId = "PLACEMENT_ID_47";
            }else if ("home_interstitial".equals(adIdType)) {
                unitId = "PLACEMENT_ID_48";
            }

        }else if (HomeTabSelector.getInstance().isFifthAppVariant()){
            // Fifth variant, numbered 49 to 60. "Gif_moti", the ninth key, returns
            // "PLACEMENT_ID_57".
            if ("exit_ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_49";
            } else if ("Share_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_50";
            } else if ("Material_Store".equals(adIdType)) {
                unitId = "PLACEMENT_ID_51";
            } else if ("My_Studio".equals(adIdType)) {
                unitId = "PLACEMENT_ID_52";
            }else if ("Material_list".equals(adIdType)) {
                unitId = "PLACEMENT_ID_53";
            }else if ("Material_list_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_54";
            }else if ("Exporting_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_55";
            }else if ("1080P_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_56";
            }else if ("Gif_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_57";
            }else if ("Mosaic_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_58";
            }else if ("vipNew".equals(adIdType)) {
                unitId = "PLACEMENT_ID_59";
            }else if ("home_interstitial".equals(adIdType)) {
                unitId = "PLACEMENT_ID_60";
            }


        }else if (HomeTabSelector.getInstance().isSixthAppVariant()){
            // Final branch. If this predicate is false too, unitId stays empty. Here "exit_ad"
            // returns "PLACEMENT_ID_61" and "home_interstitial" returns "PLACEMENT_ID_72".
            if ("exit_ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_61";
            } else if ("Share_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_62";
            } else if ("Material_Store".equals(adIdType)) {
                unitId = "PLACEMENT_ID_63";
            } else if ("My_Studio".equals(adIdType)) {
                unitId = "PLACEMENT_ID_64";
            }else if ("Material_list".equals(adIdType)) {
                unitId = "PLACEMENT_ID_65";
            }else if ("Material_list_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_66";
            }else if ("Exporting_Ad".equals(adIdType)) {
                unitId = "PLACEMENT_ID_67";
            }else if ("1080P_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_68";
            }else if ("Gif_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_69";
            }else if ("Mosaic_moti".equals(adIdType)) {
                unitId = "PLACEMENT_ID_70";
            }else if ("vipNew".equals(adIdType)) {
                unitId = "PLACEMENT_ID_71";
            }else if ("home_interstitial".equals(adIdType)) {
                unitId = "PLACEMENT_ID_72";
            }
        }



        // Returns whichever single assignment ran, or the empty initial value if none did.
        return unitId;
    }


    /**
     * AdMob
     *
     * @return 返回unitID
     */
    public String  getAdmobId(String adIdType) {
        // Stays empty for an unknown or null key and when no variant predicate holds. The keys
        // accepted here differ from getAdId's: there are no "_moti" keys, no "vipNew" and no
        // "My_Draft". Several placements instead have a "_DEF" companion key.
        String admobId = "";
        // Variants are tested first to sixth as in the other methods. Each branch tests twelve
        // keys: a base key followed directly by its "_DEF" companion where one exists, then
        // "home_interstitial" last.
        if (HomeTabSelector.getInstance().isFirstAppVariant()) {
            // Worked example: in the first variant, "exit_ad" returns the string ending in
            // "ADMOB_UNIT_01". Each value is a full ad unit string in the "ca-app-pub-" form that
            // the Google Mobile Ads SDK takes, including the part after the slash.
            if ("exit_ad".equals(adIdType)) {
                admobId ="ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_01";
            } else if ("Share_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_02";
            } else if ("Share_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_03";
            } else if ("Material_Store".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_04";
            } else if ("Material_Store_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_05";
            } else if ("My_Studio".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_06";
            } else if ("My_Studio_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_07";
            } else if ("Material_list".equals(adIdType)) {
                // Only "Material_list" and "Material_list_DEF" are tested here.
                // "Material_list_moti", which getAdId and getAdUnitId accept, falls through every
                // test in this method and yields an empty string.
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_08";
            } else if ("Material_list_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_09";
            } else if ("Exporting_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_10";
            } else if ("Exporting_Ad_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_11";
            } else if ("home_interstitial".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_12";
            }

        }else if (HomeTabSelector.getInstance().isSecondAppVariant()){
            // Second variant, tested only after the first predicate returns false. For example,
            // "Exporting_Ad_DEF" returns the string ending in "ADMOB_UNIT_23".
            if ("exit_ad".equals(adIdType)) {
                admobId ="ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_13";
            } else if ("Share_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_14";
            } else if ("Share_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_15";
            } else if ("Material_Store".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_16";
            } else if ("Material_Store_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_17";
            } else if ("My_Studio".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_18";
            } else if ("My_Studio_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_19";
            } else if ("Material_list".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_20";
            } else if ("Material_list_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_21";
            } else if ("Exporting_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_22";
            } else if ("Exporting_Ad_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_23";
            } else if ("home_interstitial".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_24";
            }
        }   else if (HomeTabSelector.getInstance().isThirdAppVariant()){
            // Third variant. "My_Studio_DEF", the seventh key tested, returns the string ending in
            // "ADMOB_UNIT_31".
            if ("exit_ad".equals(adIdType)) {
                admobId ="ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_25";
            } else if ("Share_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_26";
            } else if ("Share_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_27";
            } else if ("Material_Store".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_28";
            } else if ("Material_Store_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_29";
            } else if ("My_Studio".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_30";
            } else if ("My_Studio_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_31";
            } else if ("Material_list".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_32";
            } else if ("Material_list_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_33";
            } else if ("Exporting_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_34";
            } else if ("Exporting_Ad_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_35";
            } else if ("home_interstitial".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_36";
            }
        }  else if (HomeTabSelector.getInstance().isFourthAppVariant()){
            // Fourth variant. "Material_Store", the fourth key tested, returns the string ending
            // in "ADMOB_UNIT_40".
            if ("exit_ad".equals(adIdType)) {
                admobId ="ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_37";
            } else if ("Share_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_38";
            } else if ("Share_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_39";
            } else if ("Material_Store".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_40";
            } else if ("Material_Store_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_41";
            } else if ("My_Studio".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_42";
            } else if ("My_Studio_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_43";
            } else if ("Material_list".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_44";
            } else if ("Material_list_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_45";
            } else if ("Exporting_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_46";
            } else if ("Exporting_Ad_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_47";
            } else if ("home_interstitial".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_48";
            }
        }    else if (HomeTabSelector.getInstance().isFifthAppVariant()){
            // Fifth variant. "home_interstitial", the last key tested, returns the string ending
            // in "ADMOB_UNIT_60".
            if ("exit_ad".equals(adIdType)) {
                admobId ="ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_49";
            } else if ("Share_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_50";
            } else if ("Share_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_51";
            } else if ("Material_Store".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_52";
            } else if ("Material_Store_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_53";
            } else if ("My_Studio".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_54";
            } else if ("My_Studio_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_55";
            } else if ("Material_list".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_56";
            } else if ("Material_list_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_57";
            } else if ("Exporting_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_58";
            } else if ("Exporting_Ad_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_59";
            } else if ("home_interstitial".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_60";
            }
        }     else if (HomeTabSelector.getInstance().isSixthAppVariant()){
            // Sixth and last variant. If this predicate is false as well, admobId stays empty. For
            // example, "exit_ad" returns the string ending in "ADMOB_UNIT_61".
            if ("exit_ad".equals(adIdType)) {
                admobId ="ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_61";
            } else if ("Share_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_62";
            } else if ("Share_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_63";
            } else if ("Material_Store".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_64";
            } else if ("Material_Store_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_65";
            } else if ("My_Studio".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_66";
            } else if ("My_Studio_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_66";
            } else if ("Material_list".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_67";
            } else if ("Material_list_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_67";
            } else if ("Exporting_Ad".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_68";
            } else if ("Exporting_Ad_DEF".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_69";
            } else if ("home_interstitial".equals(adIdType)) {
                admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_63";
            }
        }
        // Returns the empty initial value unless exactly one key test in the chosen branch
        // assigned a string.
        return admobId;
    }


    /**
     * @param adType
     * @return 获得广告的Code
     */
    public String getAdCode(String adType) {
        // Stays empty for an unknown or null key. Only the ten keys from "exit_ad" to
        // "Mosaic_moti" are tested. "vipNew", "home_interstitial" and "My_Draft" therefore return
        // an empty string in every variant.
        String adCode = "";
        // Same first-to-sixth variant order as the other lookups. The codes are opaque literals,
        // returned exactly as written with no trimming or checking.
        if (HomeTabSelector.getInstance().isFirstAppVariant()) {
            // Literal-first equals keeps a null adType from throwing. Worked example: in the first
            // variant, "Share_Ad" fails the "exit_ad" test and returns "67c820cjhgfedc1".
            if ("exit_ad".equals(adType)) {
                adCode = "ffjf10cjhgfedc1";
            } else if ("Share_Ad".equals(adType)) {
                adCode = "67c820cjhgfedc1";
            } else if ("Material_Store".equals(adType)) {
                adCode = "79504029hg543c1";
            } else if ("My_Studio".equals(adType)) {
                adCode = "i19250cjhgfedc1";
            } else if ("Material_list".equals(adType)) {
                adCode = "93256029hgf43c1";
            } else if ("Material_list_moti".equals(adType)) {
                adCode = "06f770cjhgfedc1";
            } else if ("Exporting_Ad".equals(adType)) {
                adCode = "20cca1cjhgfedc1";
            } else if ("1080P_moti".equals(adType)) {
                adCode = "ee86c129hgf43c1";
            } else if ("Gif_moti".equals(adType)) {
                adCode = "fgbjd129hg543c1";
            } else if ("Mosaic_moti".equals(adType)) {
                adCode = "6ie1fbcjhgfedcb";
            }

        }   else if (HomeTabSelector.getInstance().isSecondAppVariant()) {
            // Second variant, reached only when the first predicate is false. For example,
            // "Material_Store" returns "0eb13i19765432b".
            if ("exit_ad".equals(adType)) {
                adCode = "ijega8bjhgfedc1 ";
            } else if ("Share_Ad".equals(adType)) {
                adCode = "9b8i1i19hgf43c1 ";
            } else if ("Material_Store".equals(adType)) {
                adCode = "0eb13i19765432b";
            } else if ("My_Studio".equals(adType)) {
                adCode = "e240i8bjhgfedcb ";
            } else if ("Material_list".equals(adType)) {
                adCode = "fe729i19hgf43c1 ";
            } else if ("Material_list_moti".equals(adType)) {
                adCode = "iahj29bjhgfedc1";
            } else if ("Exporting_Ad".equals(adType)) {
                adCode = "0fdefj19hg543c1";
            } else
                if ("1080P_moti".equals(adType)) {
                // Reached through the "else" and "if" split across two lines above. Java still
                // reads these as one else-if chain, so this runs only for "1080P_moti" after the
                // seven earlier keys have failed.
                adCode = "299i79bjhgfedc1";
            } else if ("Gif_moti".equals(adType)) {
                adCode = "3bd199bjhgfedcb";
            } else if ("Mosaic_moti".equals(adType)) {
                adCode = "edgdaa29765432b ";
            }

        }        else if (HomeTabSelector.getInstance().isThirdAppVariant()) {
            // Third variant, reached only after the first two predicates return false. For
            // example, "exit_ad" returns "62344629hg543c1".
            if ("exit_ad".equals(adType)) {
                adCode = "62344629hg543c1";
            } else if ("Share_Ad".equals(adType)) {
                adCode = "74665629hg543c1";
            } else if ("Material_Store".equals(adType)) {
                adCode = "igj86629hgf43c1";
            } else if ("My_Studio".equals(adType)) {
                adCode = "9ic1ig29765432b";
            } else if ("Material_list".equals(adType)) {
                adCode = "0bgdjgcj76fed2b";
            } else if ("Material_list_moti".equals(adType)) {
                adCode = "bdjfahcj765ed2b";
            } else if ("Exporting_Ad".equals(adType)) {
                adCode = "375037cjhgfedc1";
            } else if ("1080P_moti".equals(adType)) {
                adCode = "fbcffhcj765ed2b";
            } else if ("Gif_moti".equals(adType)) {
                adCode = "63f767cjhgfedc1";
            } else if ("Mosaic_moti".equals(adType)) {
                adCode = "75ijh729hgf43c1";
            }

        }            else if (HomeTabSelector.getInstance().isFourthAppVariant()) {
            // Fourth variant, the last one with any codes. For example, "Mosaic_moti", the final
            // key tested, returns "0300ej29765432b".
            if ("exit_ad".equals(adType)) {
                adCode = "99eea8cjhgfedc1";
            } else if ("Share_Ad".equals(adType)) {
                adCode = "02ig1i29765432b";
            } else if ("Material_Store".equals(adType)) {
                adCode = "be192i29765432b";
            } else if ("My_Studio".equals(adType)) {
                adCode = "264be829hgf43c1";
            } else if ("Material_list".equals(adType)) {
                adCode = "3ihdf8cjhgfedc1";
            } else if ("Material_list_moti".equals(adType)) {
                adCode = "eabgg829hg543c1";
            } else if ("Exporting_Ad".equals(adType)) {
                adCode = "6e709icj765ed2b";
            } else if ("1080P_moti".equals(adType)) {
                adCode = "i835bjcj76fed2b";
            } else if ("Gif_moti".equals(adType)) {
                adCode = "907hcjcj765ed2b";
            } else if ("Mosaic_moti".equals(adType)) {
                adCode = "0300ej29765432b";
            }
        }                else if (HomeTabSelector.getInstance().isFifthAppVariant()) {
            // no ad codes configured for this variant
        } else if (HomeTabSelector.getInstance().isSixthAppVariant()) {
            // no ad codes configured for this variant
        }

        // Returns an empty string whenever no assignment ran. That includes every call where the
        // fifth or sixth predicate is the first true one, because their branches assign nothing.
        // An empty fifth branch still stops the sixth predicate from being tested.
        return adCode;
    }

    /**
     * @return 获得Fb的广告id
     * @param adType
     */
    public String getFacebookId(String adType) {
        // Stays empty for an unknown or null key and when no variant predicate holds. It accepts
        // the same twelve keys as getAdmobId, including the "Share_DEF" spelling and the other
        // "_DEF" companions. It has no "_moti" keys, no "vipNew" and no "My_Draft".
        String fbId = "";
        // Variants are tested first to sixth. Unlike getAdCode, every variant has a full set of
        // twelve, with literals numbered 01 to 72 in chain order.
        if (HomeTabSelector.getInstance().isFirstAppVariant()) {
            // Literal-first equals again keeps a null adType from throwing. Worked example: in the
            // first variant, "My_Studio_DEF", the seventh key tested, returns
            // "FACEBOOK_PLACEMENT_ID_07".
            if ("exit_ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_01";
            } else if ("Share_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_02";
            } else if ("Share_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_03";
            } else if ("Material_Store".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_04";
            } else if ("Material_Store_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_05";
            } else if ("My_Studio".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_06";
            } else if ("My_Studio_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_07";
            } else if ("Material_list".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_08";
            } else if ("Material_list_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_09";
            } else if ("Exporting_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_10";
            } else if ("Exporting_Ad_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_11";
            } else if ("home_interstitial".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_12";
            }
        }   else if (HomeTabSelector.getInstance().isSecondAppVariant()) {
            // Second variant, reached when the first predicate is false. For example, "Share_DEF",
            // the third key tested, returns "FACEBOOK_PLACEMENT_ID_15".
            if ("exit_ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_13";
            } else if ("Share_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_14";
            } else if ("Share_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_15";
            } else if ("Material_Store".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_16";
            } else if ("Material_Store_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_17";
            } else if ("My_Studio".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_18";
            } else if ("My_Studio_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_19";
            } else if ("Material_list".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_20";
            } else if ("Material_list_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_21";
            } else if ("Exporting_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_22";
            } else if ("Exporting_Ad_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_23";
            } else if ("home_interstitial".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_24";
            }
        }        else if (HomeTabSelector.getInstance().isThirdAppVariant()) {
            // Third variant. For example, "Exporting_Ad", the tenth key tested, returns
            // "FACEBOOK_PLACEMENT_ID_34".
            if ("exit_ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_25";
            } else if ("Share_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_26";
            } else if ("Share_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_27";
            } else if ("Material_Store".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_28";
            } else if ("Material_Store_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_29";
            } else if ("My_Studio".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_30";
            } else if ("My_Studio_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_31";
            } else if ("Material_list".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_32";
            } else if ("Material_list_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_33";
            } else if ("Exporting_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_34";
            } else if ("Exporting_Ad_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_35";
            } else if ("home_interstitial".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_36";
            }
        }        else if (HomeTabSelector.getInstance().isFourthAppVariant()) {
            // Fourth variant, numbered 37 to 48. For example, "Material_list_DEF" returns
            // "FACEBOOK_PLACEMENT_ID_45".
            if ("exit_ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_37";
            } else if ("Share_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_38";
            } else if ("Share_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_39";
            } else if ("Material_Store".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_40";
            } else if ("Material_Store_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_41";
            } else if ("My_Studio".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_42";
            } else if ("My_Studio_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_43";
            } else if ("Material_list".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_44";
            } else if ("Material_list_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_45";
            } else if ("Exporting_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_46";
            } else if ("Exporting_Ad_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_47";
            } else if ("home_interstitial".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_48";
            }
        }        else if (HomeTabSelector.getInstance().isFifthAppVariant()) {
            // Fifth variant, numbered 49 to 60. For example, "home_interstitial" returns
            // "FACEBOOK_PLACEMENT_ID_60".
            if ("exit_ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_49";
            } else if ("Share_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_50";
            } else if ("Share_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_51";
            } else if ("Material_Store".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_52";
            } else if ("Material_Store_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_53";
            } else if ("My_Studio".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_54";
            } else if ("My_Studio_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_55";
            } else if ("Material_list".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_56";
            } else if ("Material_list_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_57";
            } else if ("Exporting_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_58";
            } else if ("Exporting_Ad_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_59";
            } else if ("home_interstitial".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_60";
            }
        }       else if (HomeTabSelector.getInstance().isSixthAppVariant()) {
            // Sixth and last variant. If this predicate is also false, fbId stays empty. For
            // example, "exit_ad" returns "FACEBOOK_PLACEMENT_ID_61".
            if ("exit_ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_61";
            } else if ("Share_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_62";
            } else if ("Share_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_63";
            } else if ("Material_Store".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_64";
            } else if ("Material_Store_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_65";
            } else if ("My_Studio".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_66";
            } else if ("My_Studio_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_67";
            } else if ("Material_list".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_68";
            } else if ("Material_list_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_69";
            } else if ("Exporting_Ad".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_70";
            } else if ("Exporting_Ad_DEF".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_71";
            } else if ("home_interstitial".equals(adType)) {
                fbId = "FACEBOOK_PLACEMENT_ID_72";
            }
        }

        // Returns the one assigned placement string, or the empty initial value when no key test
        // or variant test matched.
        return fbId;
    }


}
