/*
 * Chooses an ad platform id for an ad position type and position code, using a JSON configuration
 * that the constructor parses into AdConfigMap objects keyed by position type. The pick*Platform
 * methods reduce a caller's number into a weight table built from the proportions of platforms 2,
 * 4 and 5, and return 2 when nothing usable is configured. The next*Platform methods step
 * round-robin through a cached per-code order list and return -1 when the current platform is not
 * in it. Most lookups try a primary position type first and fall back to a second one, and every
 * cache lives in an instance map.
 */
package com.calvoria.ij.ads;

import com.calvoria.ij.util.RemoteLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * positions is filled only in the constructor. Every other map and string field is a cache derived
 * from it, per position code and, for weight tables, per reduced range key.
 */
public final class AdPlatformSelector {
    /**
     * Keyed by the PositionType read from each JSON element. It holds only AdConfigMaps whose
     * configs are non-empty, so a miss here means the position type was absent or was dropped
     * during parsing.
     */
    private Map<Integer, AdConfigMap> positions = new HashMap();
    /**
     * Weight tables. Key k, from 1 to the total weight, names the platform that owns the k-th unit
     * of weight. Each picker rebuilds its table when the requested key is missing, and also when
     * the position code changed, except for the native table.
     */
    private Map<Integer, Integer> bannerWeights = new HashMap();
    private Map<Integer, Integer> interstitialWeights = new HashMap();
    private Map<Integer, Integer> rewardWeights = new HashMap();
    private Map<Integer, Integer> rewardNativeWeights = new HashMap();
    private Map<Integer, Integer> splashWeights = new HashMap();
    /**
     * Position code that the matching weight table was last built for, compared through sameCode.
     * It is null until the first rebuild, and sameCode treats null as matching only a null code.
     */
    private String bannerWeightsCode;
    private String interstitialWeightsCode;
    private String rewardWeightsCode;
    private String rewardNativeWeightsCode;
    private String splashWeightsCode;
    /**
     * Native weight table. It has no companion code field, so whether it is reused depends on the
     * reduced range key alone.
     */
    public Map<Integer, Integer> nativeWeights = new HashMap();
    /**
     * Round-robin order per position code. An entry is stored on the first request for a code,
     * even when the list is empty, and is never rebuilt later. A code with no configured platforms
     * therefore keeps yielding -1.
     */
    private Map<String, List<Integer>> interstitialOrders = new HashMap();
    private Map<String, List<Integer>> rewardOrders = new HashMap();
    private Map<String, List<Integer>> rewardNativeOrders = new HashMap();
    private Map<String, List<Integer>> splashOrders = new HashMap();
    private Map<String, List<Integer>> nativeOrders = new HashMap();

    /**
     * Each element must be a JSON object carrying both PositionType and Data. The array itself
     * must be non-null, because length() is called on it directly. An empty array leaves positions
     * empty, which isEmpty then reports.
     */
    public AdPlatformSelector(JSONArray array)
    {
        if (array.length() > 0) {

            for(int i = 0; i < array.length(); i++) {
                // optJSONObject yields null for an element that is not an object, so strings or
                // numbers in the array are skipped instead of causing a failure.
                JSONObject item = array.optJSONObject(i);
                if (item != null && item.has("PositionType") && item.has("Data")) {
                    // optInt falls back to -1 when the value is missing or not numeric. The next
                    // check treats -1 as a skip marker, together with a Data value that is not an
                    // object.
                    int positionType = item.optInt("PositionType", -1);
                    JSONObject dataObj = item.optJSONObject("Data");
                    if (positionType != -1 && dataObj != null) {
                        AdConfigMap configMap = new AdConfigMap(dataObj);
                        if (!configMap.configs.isEmpty()) {
                            // A later element with the same PositionType overwrites the earlier
                            // one. A position whose Data parses to no configs is left out
                            // entirely, so getPosition returns null for it.
                            this.positions.put(positionType, configMap);
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns an index with probability proportional to its weight. Example: weights {3, 0, 2}
     * give cumulative bounds {3, 3, 5}. A draw of 1 to 3 returns 0 and a draw of 4 or 5 returns 2.
     * Index 1 is never returned, because its bound equals the previous one.
     */
    private static int pickWeightedIndex(int[] arrayOfWeight) {
        int[][] weightedSegments = new int[arrayOfWeight.length][2];
        int cumulativeWeight = 0;

        // Row i holds index i and the running total through i, so the rows split 1..total into
        // consecutive ranges in the original order.
        for(int index = 0; index < arrayOfWeight.length; ++index) {
            cumulativeWeight += arrayOfWeight[index];
            weightedSegments[index][0] = index;
            weightedSegments[index][1] = cumulativeWeight;
        }


        Random random = new Random();
        // The draw is uniform over 1..cumulativeWeight. A total of zero, which includes an empty
        // weight array, makes Random.nextInt throw IllegalArgumentException.
        int randomValue = random.nextInt(cumulativeWeight) + 1;

        // The first row whose running total reaches the draw wins. Scanning in ascending order is
        // what makes each index's share equal to its weight.
        for(int segmentIndex = 0; segmentIndex < weightedSegments.length; ++segmentIndex) {
            if(randomValue <= weightedSegments[segmentIndex][1]) {
                return weightedSegments[segmentIndex][0];
            }
        }

        // Not reached when every weight is non-negative and the total is positive, because the
        // last bound equals the total and every draw is at most that.
        return weightedSegments[0][0];
    }

    /**
     * Uses the same cumulative-range draw as pickWeightedIndex, but weighted by each config's
     * proportion, and it returns the config itself. A null list yields null, and so does an empty
     * list.
     */
    private static AdConfig pickWeightedPlatform(List<AdConfig> configs) {

        if (configs == null) {
            return null;
        } else {
            int[] arrayOfWeight = new int[configs.size()];

            for(int index = 0; index < configs.size(); ++index) {
                // Non-positive proportions stay at 0 in the array. Those configs get an empty
                // range and can never be drawn.
                if(configs.get(index).proportion > 0) {
                    arrayOfWeight[index] = configs.get(index).proportion;
                }
            }

            // The array has one slot per config, so this holds only for an empty list. A list
            // whose proportions are all non-positive gets past this check with a total of 0, and
            // nextInt(0) then throws.
            if (arrayOfWeight.length == 0) {
                return null;
            } else {
                int[][] arrayOfWeightIntArray = new int[arrayOfWeight.length][2];
                int cumulativeWeight = 0;

                for(int segmentIndex = 0; segmentIndex < arrayOfWeight.length; ++segmentIndex) {
                    cumulativeWeight += arrayOfWeight[segmentIndex];
                    arrayOfWeightIntArray[segmentIndex][0] = segmentIndex;
                    arrayOfWeightIntArray[segmentIndex][1] = cumulativeWeight;
                }

                Random random = new Random();
                int randomValue = random.nextInt(cumulativeWeight) + 1;

                for(int index = 0; index < arrayOfWeightIntArray.length; ++index) {
                    if(randomValue <= arrayOfWeightIntArray[index][1]) {
                        // Rows and configs share indices, so the winning row's stored index maps
                        // straight back to its config.
                        return configs.get(arrayOfWeightIntArray[index][0]);
                    }
                }

                return configs.get(arrayOfWeightIntArray[0][0]);
            }
        }
    }

    /**
     * Equality that handles null: two nulls match, and a null never matches a non-null code.
     */
    private static boolean sameCode(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Returns null for a position type that the constructor did not keep.
     */
    private AdConfigMap getPosition(int positionId)
    {
        return this.positions.get(positionId);
    }

    /**
     * Returns the config that the byId map's iterator yields first, or null when the position, its
     * list for positionCode, or the list's entries are missing.
     */
    private AdConfig getFirstPlatform(int positionId, String positionCode) {
        AdConfigMap configMap = this.getPosition(positionId);
        if(configMap != null) {
            AdConfigList configList = configMap.getList(positionCode);
            if(configList != null) {
                if(configList.byId.isEmpty()) {
                    return null;
                }
                return (AdConfig) ((Map.Entry) configList.byId.entrySet().iterator().next()).getValue();
            }
        }
        return null;
    }

    /**
     * A three-level lookup: first the position type, then the list for positionCode through
     * AdConfigMap.getList, then the platform id in byId. A miss at any level yields null, and the
     * weight pickers rely on that null to try their fallback position type.
     */
    public final AdConfig getPlatformEntry(int positionId, String positionCode, int platformId) {
        AdConfigMap configMap = this.getPosition(positionId);
        if(configMap != null) {
            AdConfigList configList = configMap.getList(positionCode);
            if(configList != null) {
                return configList.byId.get(platformId);
            }
        }
        return null;
    }

    /**
     * Returns the whole config list for a position and code. It returns null when the position is
     * absent, and passes through whatever getList returns for an unknown code.
     */
    public final AdConfigList getPlatformGroup(int positionId, String positionCode) {
        AdConfigMap configMap = this.getPosition(positionId);
        if(configMap != null) {
            return configMap.getList(positionCode);
        }
        return  null;
    }

    /**
     * Builds at most three platform ids. It takes slots 0 to 2 of position 12 where present, and
     * fills an empty slot 1 or 2 with the first of position 7's first three entries whose platform
     * is not yet listed. Example: if position 12 holds only platform 4 and position 7 lists 4, 2,
     * 5, the result is 4, 2, 5.
     */
    private List<Integer> buildInterstitialOrder(String positionCode) {
        ArrayList orderList = new ArrayList();
        AdConfigList groupInterstitial = this.getPlatformGroup(12, positionCode);
        AdConfigList fallbackInterstitial;
        // The fallback with its duplicate check runs only when position 12 has at least one entry.
        // Otherwise the else branch below copies position 7 as it stands.
        if(groupInterstitial != null && !groupInterstitial.byId.isEmpty()) {
            AdConfig slotOne = groupInterstitial.getAt(0);
            // An empty slot 0 is skipped rather than filled from the fallback, so the list can
            // begin with the slot 1 platform.
            if(slotOne != null) {
                orderList.add(slotOne.adPlatform);
            }

            AdConfig slotTwo = groupInterstitial.getAt(1);
            // Slot 1 comes from position 7 only when position 12 has no entry at index 1. A
            // present entry is taken even if its platform repeats slot 0.
            if(slotTwo == null) {
                fallbackInterstitial = this.getPlatformGroup(7, positionCode);
                if(fallbackInterstitial != null && !fallbackInterstitial.byId.isEmpty()) {
                    int loopIndex;
                    // Scans fallback indices 0 to 2 and stops at the first non-null entry whose
                    // platform is not listed yet. If every candidate is empty or a duplicate, this
                    // slot adds nothing.
                    for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig platformEntry = fallbackInterstitial.getAt(loopIndex);
                        if(platformEntry != null) {
                            Iterator duplicateIterator = orderList.iterator();

                            boolean foundDuplicate;
                            // A linear membership test over the ids collected so far.
                            // foundDuplicate is set on every exit from the loop.
                            while(true) {
                                if(!duplicateIterator.hasNext()) {
                                    foundDuplicate = false;
                                    break;
                                }

                                if(((Integer)duplicateIterator.next()).intValue() == platformEntry.adPlatform) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }

                            // The break ends the fallback scan after one addition, so each empty
                            // slot contributes at most one platform.
                            if(!foundDuplicate) {
                                orderList.add(platformEntry.adPlatform);
                                break;
                            }
                        }
                    }
                }
            } else {
                orderList.add(slotTwo.adPlatform);
            }

            // Slot 2 runs after slot 1 is settled, so its duplicate check also sees any id that
            // slot 1 took from the fallback. In the example this is why 5 is chosen rather than 2.
            AdConfig slotThree = groupInterstitial.getAt(2);
            if(slotThree == null) {
                fallbackInterstitial = this.getPlatformGroup(7, positionCode);
                if(fallbackInterstitial != null && !fallbackInterstitial.byId.isEmpty()) {
                    int loopIndex;
                    for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig fallbackEntry = fallbackInterstitial.getAt(loopIndex);
                        if(fallbackEntry != null) {
                            Iterator duplicateIterator = orderList.iterator();

                            boolean foundDuplicate;
                            while(true) {
                                if(!duplicateIterator.hasNext()) {
                                    foundDuplicate = false;
                                    break;
                                }

                                if(((Integer)duplicateIterator.next()).intValue() == fallbackEntry.adPlatform) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }

                            if(!foundDuplicate) {
                                orderList.add(fallbackEntry.adPlatform);
                                break;
                            }
                        }
                    }
                }

                return orderList;
            } else {
                orderList.add(slotThree.adPlatform);
                return orderList;
            }
        } else {
            // With no usable position 12 entries, position 7's slots 0 to 2 are copied in order.
            // Empty slots are skipped and there is no duplicate check.
            fallbackInterstitial = this.getPlatformGroup(7, positionCode);
            if(fallbackInterstitial != null && !fallbackInterstitial.byId.isEmpty()) {
                AdConfig firstEntry = fallbackInterstitial.getAt(0);
                if(firstEntry != null) {
                    orderList.add(firstEntry.adPlatform);
                }

                AdConfig secondEntry = fallbackInterstitial.getAt(1);
                if(secondEntry != null) {
                    orderList.add(secondEntry.adPlatform);
                }

                AdConfig thirdEntry = fallbackInterstitial.getAt(2);
                if(thirdEntry != null) {
                    orderList.add(thirdEntry.adPlatform);
                }

                return orderList;
            } else {
                return orderList;
            }
        }
    }

    /**
     * Copies the platform ids from slots 0 to 2 of position 8 and skips empty slots, so the result
     * has at most three ids. A missing or empty group gives an empty list, and no fallback
     * position is consulted.
     */
    private List<Integer> buildRewardOrder(String positionCode) {
        ArrayList orderList = new ArrayList();
        AdConfigList rewardGroup = this.getPlatformGroup(8, positionCode);
        if(rewardGroup != null && !rewardGroup.byId.isEmpty()) {
            for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                AdConfig platformEntry = rewardGroup.getAt(loopIndex);
                if(platformEntry != null) {
                    orderList.add(platformEntry.adPlatform);
                }
            }

            return orderList;
        } else {
            return orderList;
        }
    }

    /**
     * Follows the same slot-and-fallback rule as buildInterstitialOrder, with position 8 as the
     * primary and position 4 as the fallback. Example: if position 8 has platforms 2 and 5 at
     * slots 0 and 1, and position 4 lists 5, 4, then slot 2 takes 4 and the result is 2, 5, 4.
     */
    private List<Integer> buildRewardNativeOrder(String positionCode) {
        ArrayList orderList = new ArrayList();
        AdConfigList groupReward = this.getPlatformGroup(8, positionCode);
        AdConfigList fallbackNative;
        if(groupReward != null && !groupReward.byId.isEmpty()) {
            AdConfig slotOne = groupReward.getAt(0);
            if(slotOne != null) {
                orderList.add(slotOne.adPlatform);
            }

            AdConfig slotTwo = groupReward.getAt(1);
            // Only a missing slot 1 triggers the position 4 scan. A slot 1 entry that repeats slot
            // 0 is still appended as it is.
            if(slotTwo == null) {
                fallbackNative = this.getPlatformGroup(4, positionCode);
                if(fallbackNative != null && !fallbackNative.byId.isEmpty()) {
                    int loopIndex;
                    // Candidates are limited to position 4's first three slots. A platform at a
                    // later index is never considered, even when all three are duplicates.
                    for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig platformEntry = fallbackNative.getAt(loopIndex);
                        if(platformEntry != null) {
                            Iterator duplicateIterator = orderList.iterator();

                            boolean foundDuplicate;
                            while(true) {
                                if(!duplicateIterator.hasNext()) {
                                    foundDuplicate = false;
                                    break;
                                }

                                if(((Integer)duplicateIterator.next()).intValue() == platformEntry.adPlatform) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }

                            if(!foundDuplicate) {
                                orderList.add(platformEntry.adPlatform);
                                break;
                            }
                        }
                    }
                }
            } else {
                orderList.add(slotTwo.adPlatform);
            }

            // Slot 2 repeats the fallback scan against the list as it now stands, so the same
            // position 4 platform cannot fill both slot 1 and slot 2.
            AdConfig slotThree = groupReward.getAt(2);
            if(slotThree == null) {
                fallbackNative = this.getPlatformGroup(4, positionCode);
                if(fallbackNative != null && !fallbackNative.byId.isEmpty()) {
                    int loopIndex;
                    for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig fallbackEntry = fallbackNative.getAt(loopIndex);
                        if(fallbackEntry != null) {
                            Iterator duplicateIterator = orderList.iterator();

                            boolean foundDuplicate;
                            while(true) {
                                if(!duplicateIterator.hasNext()) {
                                    foundDuplicate = false;
                                    break;
                                }

                                if(((Integer)duplicateIterator.next()).intValue() == fallbackEntry.adPlatform) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }

                            if(!foundDuplicate) {
                                orderList.add(fallbackEntry.adPlatform);
                                break;
                            }
                        }
                    }
                }

                return orderList;
            } else {
                orderList.add(slotThree.adPlatform);
                return orderList;
            }
        } else {
            // Without position 8 entries, position 4's first three slots are taken directly in
            // slot order, with no duplicate check.
            fallbackNative = this.getPlatformGroup(4, positionCode);
            if(fallbackNative != null && !fallbackNative.byId.isEmpty()) {
                for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                    AdConfig platformEntry = fallbackNative.getAt(loopIndex);
                    if(platformEntry != null) {
                        orderList.add(platformEntry.adPlatform);
                    }
                }

                return orderList;
            } else {
                return orderList;
            }
        }
    }

    /**
     * Returns the positionCode field of the matching entry, or an empty string when the position,
     * list or platform entry is missing.
     */
    private String getPlatformCode(int positionId, String positionCode, int platformId) {
        AdConfig platformEntry = this.getPlatformEntry(positionId, positionCode, platformId);
        return platformEntry != null ? platformEntry.positionCode : "";
    }

    /**
     * Same lookup as getPlatformCode, but returns the entry's secondaryCode field, with an empty
     * string when there is no entry.
     */
    private String getSecondaryCode(int positionId, String positionCode, int platformId) {
        AdConfig platformEntry = this.getPlatformEntry(positionId, positionCode, platformId);
        return platformEntry != null ? platformEntry.secondaryCode : "";
    }

    /**
     * Copies the platform ids from slots 0 to 2 of position 5 and skips empty slots. There is no
     * fallback position, so a missing group gives an empty list.
     */
    private List<Integer> buildNativeCustomOrder(String positionCode) {
        ArrayList orderList = new ArrayList();
        AdConfigList customGroup = this.getPlatformGroup(5, positionCode);
        if(customGroup != null && !customGroup.byId.isEmpty()) {
            for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                AdConfig platformEntry = customGroup.getAt(loopIndex);
                if(platformEntry != null) {
                    orderList.add(platformEntry.adPlatform);
                }
            }

            return orderList;
        } else {
            return orderList;
        }
    }

    /**
     * Follows the slot-and-fallback rule used for interstitials, with position 9 as the primary
     * and position 2 as the fallback. An empty slot 1 or 2 takes the first unlisted platform among
     * position 2's first three entries.
     */
    private List<Integer> buildSplashOrder(String positionCode) {
        ArrayList orderList = new ArrayList();
        AdConfigList splashGroup = this.getPlatformGroup(9, positionCode);
        AdConfigList fallbackSplash;
        // The fallback with its duplicate check applies only when position 9 has entries.
        // Otherwise the else branch copies position 2's first three slots.
        if(splashGroup != null && !splashGroup.byId.isEmpty()) {
            AdConfig slotOne = splashGroup.getAt(0);
            if(slotOne != null) {
                orderList.add(slotOne.adPlatform);
            }

            AdConfig slotTwo = splashGroup.getAt(1);
            // A present slot 1 entry is appended without a duplicate check. Only an absent slot
            // sends the lookup to position 2.
            if(slotTwo == null) {
                fallbackSplash = this.getPlatformGroup(2, positionCode);
                if(fallbackSplash != null && !fallbackSplash.byId.isEmpty()) {
                    int loopIndex;
                    for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig platformEntry = fallbackSplash.getAt(loopIndex);
                        if(platformEntry != null) {
                            Iterator duplicateIterator = orderList.iterator();

                            boolean foundDuplicate;
                            while(true) {
                                if(!duplicateIterator.hasNext()) {
                                    foundDuplicate = false;
                                    break;
                                }

                                if(((Integer)duplicateIterator.next()).intValue() == platformEntry.adPlatform) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }

                            if(!foundDuplicate) {
                                orderList.add(platformEntry.adPlatform);
                                break;
                            }
                        }
                    }
                }
            } else {
                orderList.add(slotTwo.adPlatform);
            }

            // Runs after slot 1, so a position 2 platform taken for slot 1 is already in orderList
            // and is skipped here.
            AdConfig slotThree = splashGroup.getAt(2);
            if(slotThree == null) {
                fallbackSplash = this.getPlatformGroup(2, positionCode);
                if(fallbackSplash != null && !fallbackSplash.byId.isEmpty()) {
                    int loopIndex;
                    for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig fallbackEntry = fallbackSplash.getAt(loopIndex);
                        if(fallbackEntry != null) {
                            Iterator duplicateIterator = orderList.iterator();

                            boolean foundDuplicate;
                            while(true) {
                                if(!duplicateIterator.hasNext()) {
                                    foundDuplicate = false;
                                    break;
                                }

                                if(((Integer)duplicateIterator.next()).intValue() == fallbackEntry.adPlatform) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }

                            if(!foundDuplicate) {
                                orderList.add(fallbackEntry.adPlatform);
                                break;
                            }
                        }
                    }
                }

                return orderList;
            } else {
                orderList.add(slotThree.adPlatform);
                return orderList;
            }
        } else {
            // Position 9 is absent or empty, so up to three position 2 platforms are copied in
            // slot order.
            fallbackSplash = this.getPlatformGroup(2, positionCode);
            if(fallbackSplash != null && !fallbackSplash.byId.isEmpty()) {
                for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                    AdConfig platformEntry = fallbackSplash.getAt(loopIndex);
                    if(platformEntry != null) {
                        orderList.add(platformEntry.adPlatform);
                    }
                }

                return orderList;
            } else {
                return orderList;
            }
        }
    }

    /**
     * Returns the platform after currentPlatform in the cached order for positionCode, wrapping
     * from the last entry to the first. It returns -1 when the order is empty or lacks
     * currentPlatform. Example: order 4, 2, 5 maps 4 to 2, 2 to 5, 5 to 4 and 7 to -1. A
     * single-entry order 2 maps 2 to 2.
     */
    private synchronized int nextNativePlatform(final String positionCode, int currentPlatform) {
        // The first call for a code builds the order from position 5's slots 0 to 2 and stores it,
        // even when empty. Later calls reuse it without reading the configuration again.
        if(this.nativeOrders.size() == 0 || !this.nativeOrders.containsKey(positionCode)) {
            final ArrayList orderList = new ArrayList();
            AdConfigList nativeGroup = this.getPlatformGroup(5, positionCode);
            if(nativeGroup != null && !nativeGroup.byId.isEmpty()) {
                for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                    AdConfig checkEntry = nativeGroup.getAt(loopIndex);
                    if(checkEntry != null) {
                        orderList.add(checkEntry.adPlatform);
                    }
                }
            }

            // Storing the list here, while holding the instance lock, means concurrent first calls
            // for one code cannot build two different lists.
            this.nativeOrders.put(positionCode, orderList);
        }

        List orderList = this.nativeOrders.get(positionCode);
        RemoteLogger.debug("ad", "native custom platform orders:" + orderList);
        // Only the first occurrence of currentPlatform counts if the same id appears more than
        // once in the order.
        if(orderList != null && orderList.size() > 0) {
            for(int loopIndex = 0; loopIndex < orderList.size(); ++loopIndex) {
                if(((Integer)orderList.get(loopIndex)).intValue() == currentPlatform) {
                    int nextIndex = loopIndex + 1;
                    // Wrap-around: the index after the last entry equals the size, so the first
                    // entry is returned instead.
                    if(nextIndex == orderList.size()) {
                        return ((Integer)orderList.get(0)).intValue();
                    } else {
                        return ((Integer)orderList.get(nextIndex)).intValue();
                    }
                }
            }
        }

        return -1;
    }

    /**
     * The public round-robin step for interstitials. It builds and caches the same order that
     * buildInterstitialOrder computes, with position 12 as the primary and position 7 filling
     * empty slots 1 and 2, then finds the successor of currentPlatform. It returns -1 when the
     * order is empty or does not contain currentPlatform.
     */
    public final synchronized int nextInterstitialPlatform(String positionCode, int currentPlatform) {
        // The order for a code is computed once and kept in interstitialOrders. The size test adds
        // nothing beyond the containsKey test.
        if(this.interstitialOrders.size() == 0 || !this.interstitialOrders.containsKey(positionCode)) {
            ArrayList orderList = new ArrayList();
            AdConfigList groupInterstitial = this.getPlatformGroup(12, positionCode);
            AdConfigList fallbackInterstitial;
            // When position 12 has entries, its slots decide the order, and position 7 is read
            // only to fill a missing slot 1 or 2.
            if(groupInterstitial != null && !groupInterstitial.byId.isEmpty()) {
                AdConfig slotOne = groupInterstitial.getAt(0);
                if(slotOne != null) {
                    orderList.add(slotOne.adPlatform);
                }

                AdConfig slotTwo = groupInterstitial.getAt(1);
                // A missing slot 1 takes the first position 7 platform, among indices 0 to 2, that
                // slot 0 has not already used.
                if(slotTwo == null) {
                    fallbackInterstitial = this.getPlatformGroup(7, positionCode);
                    if(fallbackInterstitial != null && !fallbackInterstitial.byId.isEmpty()) {
                        int loopIndex;
                        for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            AdConfig platformEntry = fallbackInterstitial.getAt(loopIndex);
                            if(platformEntry != null) {
                                Iterator duplicateIterator = orderList.iterator();

                                boolean foundDuplicate;
                                while(true) {
                                    if(!duplicateIterator.hasNext()) {
                                        foundDuplicate = false;
                                        break;
                                    }

                                    if(((Integer)duplicateIterator.next()).intValue() == platformEntry.adPlatform) {
                                        foundDuplicate = true;
                                        break;
                                    }
                                }

                                if(!foundDuplicate) {
                                    orderList.add(platformEntry.adPlatform);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    orderList.add(slotTwo.adPlatform);
                }

                // The slot 2 scan sees slot 1's pick, so the three ids differ whenever their
                // values came from the fallback.
                AdConfig slotThree = groupInterstitial.getAt(2);
                if(slotThree == null) {
                    fallbackInterstitial = this.getPlatformGroup(7, positionCode);
                    if(fallbackInterstitial != null && !fallbackInterstitial.byId.isEmpty()) {
                        int loopIndex;
                        for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            AdConfig fallbackEntry = fallbackInterstitial.getAt(loopIndex);
                            if(fallbackEntry != null) {
                                Iterator duplicateIterator = orderList.iterator();

                                boolean foundDuplicate;
                                while(true) {
                                    if(!duplicateIterator.hasNext()) {
                                        foundDuplicate = false;
                                        break;
                                    }

                                    if(((Integer)duplicateIterator.next()).intValue() == fallbackEntry.adPlatform) {
                                        foundDuplicate = true;
                                        break;
                                    }
                                }

                                if(!foundDuplicate) {
                                    orderList.add(fallbackEntry.adPlatform);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    orderList.add(slotThree.adPlatform);
                }
            } else {
                // Without position 12 entries, the first three position 7 slots are used as they
                // are, and empty slots are skipped.
                fallbackInterstitial = this.getPlatformGroup(7, positionCode);
                if(fallbackInterstitial != null && !fallbackInterstitial.byId.isEmpty()) {
                    AdConfig firstEntry = fallbackInterstitial.getAt(0);
                    if(firstEntry != null) {
                        orderList.add(firstEntry.adPlatform);
                    }

                    AdConfig secondEntry = fallbackInterstitial.getAt(1);
                    if(secondEntry != null) {
                        orderList.add(secondEntry.adPlatform);
                    }

                    AdConfig thirdEntry = fallbackInterstitial.getAt(2);
                    if(thirdEntry != null) {
                        orderList.add(thirdEntry.adPlatform);
                    }
                }
            }

            // An empty list is cached as well, so a code with neither position configured keeps
            // returning -1 without rebuilding.
            this.interstitialOrders.put(positionCode, orderList);
        }

        List orderList = this.interstitialOrders.get(positionCode);
        RemoteLogger.debug("ad", "interstital platform orders:" + orderList);
        if(orderList != null && orderList.size() > 0) {
            for(int loopIndex = 0; loopIndex < orderList.size(); ++loopIndex) {
                // Walks the order until it finds currentPlatform. Example: order 12-derived 2 then
                // fallback 4 gives 2 to 4 and 4 to 2.
                if(((Integer)orderList.get(loopIndex)).intValue() == currentPlatform) {
                    int nextIndex = loopIndex + 1;
                    if(nextIndex == orderList.size()) {
                        return ((Integer)orderList.get(0)).intValue();
                    } else {
                        return ((Integer)orderList.get(nextIndex)).intValue();
                    }
                }
            }
        }

        return -1;
    }

    /**
     * True when the constructor kept no position, either because the array was empty or because
     * every element was skipped.
     */
    public final boolean isEmpty() {
        return this.positions.isEmpty();
    }

    // Banner platform selection
    public final synchronized int pickBannerPlatform(int range, String positionCode) {
        // Maps range onto a platform id through a weight table built from the proportions of
        // platforms 2, 4 and 5. Each is looked up in position 10 first and in position 0 when
        // absent there. It returns 2 when none has a non-zero proportion or when the reduced range
        // matches no key.
        List platformConfigs = new ArrayList();
        // A position 0 entry is used only when position 10 has no entry for that platform. A
        // position 10 entry with proportion 0 still wins, and it contributes no weight.
        AdConfig bannerCheck = this.getPlatformEntry(10, positionCode, 2);
        if(bannerCheck == null) {
            bannerCheck = this.getPlatformEntry(0, positionCode, 2);
        }
        if(bannerCheck != null) {
            platformConfigs.add(bannerCheck);
        }

        int bannerWeightCheck = 0;
        if(bannerCheck != null) {
            bannerWeightCheck = bannerCheck.proportion;
        }

        AdConfig bannerCheck1 = this.getPlatformEntry(10, positionCode, 4);
        if(bannerCheck1 == null) {
            bannerCheck1 = this.getPlatformEntry(0, positionCode, 4);
        }
        if(bannerCheck1 != null) {
            platformConfigs.add(bannerCheck1);
        }

        int bannerWeightCheck1 = 0;
        if(bannerCheck1 != null) {
            bannerWeightCheck1 = bannerCheck1.proportion;
        }

        AdConfig bannerCheck2 = this.getPlatformEntry(10, positionCode, 5);
        if(bannerCheck2 == null) {
            bannerCheck2 = this.getPlatformEntry(0, positionCode, 5);
        }
        if(bannerCheck2 != null) {
            platformConfigs.add(bannerCheck2);
        }

        int bannerWeightCheck2 = 0;
        if(bannerCheck2 != null) {
            bannerWeightCheck2 = bannerCheck2.proportion;
        }

        // When all three weights are zero, including when all three entries are missing, an error
        // is logged with a fresh Exception to carry a stack trace, and 2 is returned without
        // touching the cache.
        if(bannerWeightCheck2 == 0 && bannerWeightCheck == 0 && bannerWeightCheck1 == 0) {
            RemoteLogger.error("ad", "banner未找到任何平台,返回默认TT", new Exception(""));
            return 2;
        } else {
            // Reduces range into 1..totalWeight, with multiples of the total mapping to
            // totalWeight itself. Example: a total of 5 turns range 7 into 2 and range 10 into 5.
            // A negative range leaves a negative remainder that no key matches, so the method ends
            // by returning 2.
            int totalWeight = bannerWeightCheck2 + bannerWeightCheck + bannerWeightCheck1;
            int modValue = range % totalWeight;
            if(modValue == 0) {
                modValue = totalWeight;
            }

            // A cache hit needs a non-empty table, the reduced key present, and a table built for
            // this same code. A total that has grown past the table's last key forces a rebuild.
            if(!this.bannerWeights.isEmpty() && this.bannerWeights.containsKey(Integer.valueOf(modValue)) && sameCode(positionCode, this.bannerWeightsCode)) {
                return this.bannerWeights.get(Integer.valueOf(modValue)).intValue();
            } else {
                // The table is cleared and stamped with positionCode before it is built, so the
                // stored code always describes the table's current contents.
                this.bannerWeights.clear();
                this.bannerWeightsCode = positionCode;
                if(platformConfigs.size() == 0) {
                    return 2;
                } else {
                    // Sorting by orderIndex fixes which platform owns the low keys, so a given
                    // range lands on the same platform every time for the same configuration.
                    Collections.sort(platformConfigs, new Comparator<AdConfig>() {
                        @Override
                        public final int compare(AdConfig first, AdConfig second) {
                            return Integer.compare(first.orderIndex, second.orderIndex);
                        }
                    });

                    // Each platform with positive proportion p takes the next p keys. Example:
                    // platform 5 (orderIndex 0, proportion 2) followed by platform 2 (orderIndex
                    // 1, proportion 3) gives keys 1 and 2 to platform 5 and keys 3 to 5 to
                    // platform 2. Range 7 then picks 5, and range 10 picks 2.
                    for(int loopIndex = 0; loopIndex < platformConfigs.size(); ++loopIndex) {
                        AdConfig platformEntry = (AdConfig) platformConfigs.get(loopIndex);
                        if(platformEntry != null && platformEntry.proportion > 0) {
                            // The table's size equals its highest key, because keys are added as
                            // one run from 1 with no gaps.
                            int baseOffset = this.bannerWeights.size();

                            for(int weightIndex = 1; weightIndex <= platformEntry.proportion; ++weightIndex) {
                                this.bannerWeights.put(Integer.valueOf(weightIndex + baseOffset), Integer.valueOf(platformEntry.adPlatform));
                            }
                        }
                    }

                    RemoteLogger.debug("ad", "banner platform weight:" + this.bannerWeights);
                    // The freshly built table can still lack the key, for example after a negative
                    // range, and in that case 2 is returned.
                    return !this.bannerWeights.isEmpty() && this.bannerWeights.containsKey(Integer.valueOf(modValue))?this.bannerWeights.get(Integer.valueOf(modValue)).intValue():2;
                }
            }
        }
    }

    // Interstitial platform selection
    public final synchronized int pickInterstitialPlatform(int range, String positionCode) {
        // Performs the same weight-table selection as pickBannerPlatform. Position 12 is the
        // primary and position 7 the fallback for each of platforms 2, 4 and 5, and
        // interstitialWeights is the cache.
        List platformConfigs = new ArrayList();
        AdConfig interstitialCheck = this.getPlatformEntry(12, positionCode, 2);
        // The fallback is chosen per platform. Platform 2 can come from position 7 while platforms
        // 4 and 5 come from position 12.
        if(interstitialCheck == null) {
            interstitialCheck = this.getPlatformEntry(7, positionCode, 2);
        }
        if(interstitialCheck != null) {
            platformConfigs.add(interstitialCheck);
        }

        int interstitialWeightCheck = 0;
        if(interstitialCheck != null) {
            interstitialWeightCheck = interstitialCheck.proportion;
        }

        AdConfig interstitialCheck1 = this.getPlatformEntry(12, positionCode, 4);
        if(interstitialCheck1 == null) {
            interstitialCheck1 = this.getPlatformEntry(7, positionCode, 4);
        }
        if(interstitialCheck1 != null) {
            platformConfigs.add(interstitialCheck1);
        }

        int interstitialWeightCheck1 = 0;
        if(interstitialCheck1 != null) {
            interstitialWeightCheck1 = interstitialCheck1.proportion;
        }

        AdConfig interstitialCheck2 = this.getPlatformEntry(12, positionCode, 5);
        if(interstitialCheck2 == null) {
            interstitialCheck2 = this.getPlatformEntry(7, positionCode, 5);
        }
        if(interstitialCheck2 != null) {
            platformConfigs.add(interstitialCheck2);
        }

        int interstitialWeightCheck2 = 0;
        if(interstitialCheck2 != null) {
            interstitialWeightCheck2 = interstitialCheck2.proportion;
        }

        // No weight across the three platforms means there is nothing to draw from. An error is
        // logged with a stack trace and the fixed id 2 is returned.
        if(interstitialWeightCheck2 == 0 && interstitialWeightCheck == 0 && interstitialWeightCheck1 == 0) {
            RemoteLogger.error("ad", "插屏未找到任何平台,返回默认TT", new Exception(""));
            return 2;
        } else {
            int totalWeight = interstitialWeightCheck2 + interstitialWeightCheck + interstitialWeightCheck1;
            // The remainder is shifted so that it matches the 1-based keys. Example: a total of 4
            // maps ranges 4, 8 and 12 to key 4, and range 5 to key 1.
            int modValue = range % totalWeight;
            if(modValue == 0) {
                modValue = totalWeight;
            }

            // A table built for another code is never reused, even when it holds the key, because
            // both codes could weigh their platforms differently.
            if(!this.interstitialWeights.isEmpty() && this.interstitialWeights.containsKey(Integer.valueOf(modValue)) && sameCode(positionCode, this.interstitialWeightsCode)) {
                return this.interstitialWeights.get(Integer.valueOf(modValue)).intValue();
            } else {
                this.interstitialWeights.clear();
                // The code is recorded here, ahead of the build, and is paired with the table that
                // the loop below fills.
                this.interstitialWeightsCode = positionCode;
                if(platformConfigs.size() == 0) {
                    return 2;
                } else {
                    // Ties in orderIndex keep their relative lookup order, platform 2 then 4 then
                    // 5, because Collections.sort is stable.
                    Collections.sort(platformConfigs, new Comparator<AdConfig>() {
                        @Override
                        public final int compare(AdConfig first, AdConfig second) {
                            return Integer.compare(first.orderIndex, second.orderIndex);
                        }
                    });

                    for(int loopIndex = 0; loopIndex < platformConfigs.size(); ++loopIndex) {
                        AdConfig platformEntry = (AdConfig) platformConfigs.get(loopIndex);
                        if(platformEntry != null && platformEntry.proportion > 0) {
                            // The offset continues numbering where the previous platform stopped.
                            // Example: after proportions 2 and 3 the next platform starts at key
                            // 6.
                            int baseOffset = this.interstitialWeights.size();

                            for(int weightIndex = 1; weightIndex <= platformEntry.proportion; ++weightIndex) {
                                this.interstitialWeights.put(Integer.valueOf(weightIndex + baseOffset), Integer.valueOf(platformEntry.adPlatform));
                            }
                        }
                    }

                    RemoteLogger.debug("ad", "interstitial platform weight:" + this.interstitialWeights);
                    // Returns the platform for the key, or 2 when the rebuilt table still lacks
                    // it.
                    return !this.interstitialWeights.isEmpty() && this.interstitialWeights.containsKey(Integer.valueOf(modValue))?this.interstitialWeights.get(Integer.valueOf(modValue)).intValue():2;
                }
            }
        }
    }

    // Reward platform selection
    public final synchronized int nextRewardPlatform(final String positionCode, int currentPlatform) {
        // A round-robin successor over position 8's slots 0 to 2 only, cached per code in
        // rewardOrders. It returns -1 when the order is empty or lacks currentPlatform.
        if(this.rewardOrders.size() == 0 || !this.rewardOrders.containsKey(positionCode)) {
            final ArrayList orderList = new ArrayList();
            // There is no fallback position here, unlike nextRewardNativePlatform, so a code
            // without position 8 entries caches an empty order.
            AdConfigList rewardGroup = this.getPlatformGroup(8, positionCode);
            if(rewardGroup != null && !rewardGroup.byId.isEmpty()) {
                for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                    AdConfig checkEntry = rewardGroup.getAt(loopIndex);
                    if(checkEntry != null) {
                        orderList.add(checkEntry.adPlatform);
                    }
                }
            }

            // The first request for a code fixes its order for the life of this instance.
            this.rewardOrders.put(positionCode, orderList);
        }

        List orderList = this.rewardOrders.get(positionCode);
        RemoteLogger.debug("ad", "reward platform orders:" + orderList);
        if(orderList != null && orderList.size() > 0) {
            for(int loopIndex = 0; loopIndex < orderList.size(); ++loopIndex) {
                // Example: order 5, 2 maps 5 to 2 and 2 back to 5. An id from outside the order
                // falls through to -1.
                if(((Integer)orderList.get(loopIndex)).intValue() == currentPlatform) {
                    int nextIndex = loopIndex + 1;
                    if(nextIndex == orderList.size()) {
                        return ((Integer)orderList.get(0)).intValue();
                    } else {
                        return ((Integer)orderList.get(nextIndex)).intValue();
                    }
                }
            }
        }

        return -1;
    }

    // Reward native platform selection
    public final synchronized int nextRewardNativePlatform(String positionCode, int currentPlatform) {
        // The order is position 8 with position 4 filling empty slots 1 and 2 without duplicates,
        // or position 4's first three entries when position 8 has none. It is cached per code in
        // rewardNativeOrders.
        if(this.rewardNativeOrders.size() == 0 || !this.rewardNativeOrders.containsKey(positionCode)) {
            ArrayList orderList = new ArrayList();
            AdConfigList groupReward = this.getPlatformGroup(8, positionCode);
            AdConfigList fallbackNative;
            // Position 8 entries take precedence. Position 4 only fills holes in slots 1 and 2.
            if(groupReward != null && !groupReward.byId.isEmpty()) {
                AdConfig slotOne = groupReward.getAt(0);
                if(slotOne != null) {
                    orderList.add(slotOne.adPlatform);
                }

                AdConfig slotTwo = groupReward.getAt(1);
                // Only an absent slot 1 consults position 4. The scan accepts the first of its
                // first three platforms that slot 0 has not used.
                if(slotTwo == null) {
                    fallbackNative = this.getPlatformGroup(4, positionCode);
                    if(fallbackNative != null && !fallbackNative.byId.isEmpty()) {
                        int loopIndex;
                        for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            AdConfig platformEntry = fallbackNative.getAt(loopIndex);
                            if(platformEntry != null) {
                                Iterator duplicateIterator = orderList.iterator();

                                boolean foundDuplicate;
                                while(true) {
                                    if(!duplicateIterator.hasNext()) {
                                        foundDuplicate = false;
                                        break;
                                    }

                                    if(((Integer)duplicateIterator.next()).intValue() == platformEntry.adPlatform) {
                                        foundDuplicate = true;
                                        break;
                                    }
                                }

                                if(!foundDuplicate) {
                                    orderList.add(platformEntry.adPlatform);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    orderList.add(slotTwo.adPlatform);
                }

                // The slot 2 scan sees slot 1's result. Example: slot 0 is 2, position 4 lists 2,
                // 4, 5, and slot 2 then takes 5 because 4 is already listed.
                AdConfig slotThree = groupReward.getAt(2);
                if(slotThree == null) {
                    fallbackNative = this.getPlatformGroup(4, positionCode);
                    if(fallbackNative != null && !fallbackNative.byId.isEmpty()) {
                        int loopIndex;
                        for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            AdConfig fallbackEntry = fallbackNative.getAt(loopIndex);
                            if(fallbackEntry != null) {
                                Iterator duplicateIterator = orderList.iterator();

                                boolean foundDuplicate;
                                while(true) {
                                    if(!duplicateIterator.hasNext()) {
                                        foundDuplicate = false;
                                        break;
                                    }

                                    if(((Integer)duplicateIterator.next()).intValue() == fallbackEntry.adPlatform) {
                                        foundDuplicate = true;
                                        break;
                                    }
                                }

                                if(!foundDuplicate) {
                                    orderList.add(fallbackEntry.adPlatform);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    orderList.add(slotThree.adPlatform);
                }
            } else {
                // Without position 8 entries, up to three position 4 platforms are copied in slot
                // order.
                fallbackNative = this.getPlatformGroup(4, positionCode);
                if(fallbackNative != null && !fallbackNative.byId.isEmpty()) {
                    for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig platformEntry = fallbackNative.getAt(loopIndex);
                        if(platformEntry != null) {
                            orderList.add(platformEntry.adPlatform);
                        }
                    }
                }
            }

            // Cached even when empty, so later calls for this code return -1 without rebuilding.
            this.rewardNativeOrders.put(positionCode, orderList);
        }

        List orderList = this.rewardNativeOrders.get(positionCode);
        RemoteLogger.debug("ad", "rewardnative platform orders:" + orderList);
        if(orderList != null && orderList.size() > 0) {
            for(int loopIndex = 0; loopIndex < orderList.size(); ++loopIndex) {
                // The successor wraps from the last id to the first, as in the other next*Platform
                // methods.
                if(((Integer)orderList.get(loopIndex)).intValue() == currentPlatform) {
                    int nextIndex = loopIndex + 1;
                    if(nextIndex == orderList.size()) {
                        return ((Integer)orderList.get(0)).intValue();
                    } else {
                        return ((Integer)orderList.get(nextIndex)).intValue();
                    }
                }
            }
        }

        return -1;
    }

    // Splash platform selection
    public final synchronized int nextSplashPlatform(final String positionCode, int currentPlatform) {
        // The round-robin step for splash. The order is position 9 with position 2 filling empty
        // slots 1 and 2 without duplicates, or position 2's first three entries when position 9
        // has none. It is cached per code in splashOrders.
        if(this.splashOrders.size() == 0 || !this.splashOrders.containsKey(positionCode)) {
            final ArrayList orderList = new ArrayList();
            AdConfigList splashGroup = this.getPlatformGroup(9, positionCode);
            AdConfigList fallbackSplash;
            // Position 9 supplies the slots it has. Position 2 is read only for an absent slot 1
            // or 2.
            if(splashGroup != null && !splashGroup.byId.isEmpty()) {
                AdConfig slotOne = splashGroup.getAt(0);
                if(slotOne != null) {
                    orderList.add(slotOne.adPlatform);
                }

                AdConfig slotTwo = splashGroup.getAt(1);
                // A missing slot 1 takes the first position 2 platform, among indices 0 to 2, that
                // is not already in the list.
                if(slotTwo == null) {
                    fallbackSplash = this.getPlatformGroup(2, positionCode);
                    if(fallbackSplash != null && !fallbackSplash.byId.isEmpty()) {
                        int loopIndex;
                        for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            AdConfig platformEntry = fallbackSplash.getAt(loopIndex);
                            if(platformEntry != null) {
                                Iterator duplicateIterator = orderList.iterator();

                                boolean foundDuplicate;
                                while(true) {
                                    if(!duplicateIterator.hasNext()) {
                                        foundDuplicate = false;
                                        break;
                                    }

                                    if(((Integer)duplicateIterator.next()).intValue() == platformEntry.adPlatform) {
                                        foundDuplicate = true;
                                        break;
                                    }
                                }

                                if(!foundDuplicate) {
                                    orderList.add(platformEntry.adPlatform);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    orderList.add(slotTwo.adPlatform);
                }

                // This check runs after slot 1, so the same fallback platform cannot occupy both
                // slots.
                AdConfig slotThree = splashGroup.getAt(2);
                if(slotThree == null) {
                    fallbackSplash = this.getPlatformGroup(2, positionCode);
                    if(fallbackSplash != null && !fallbackSplash.byId.isEmpty()) {
                        int loopIndex;
                        for(loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            AdConfig fallbackEntry = fallbackSplash.getAt(loopIndex);
                            if(fallbackEntry != null) {
                                Iterator duplicateIterator = orderList.iterator();

                                boolean foundDuplicate;
                                while(true) {
                                    if(!duplicateIterator.hasNext()) {
                                        foundDuplicate = false;
                                        break;
                                    }

                                    if(((Integer)duplicateIterator.next()).intValue() == fallbackEntry.adPlatform) {
                                        foundDuplicate = true;
                                        break;
                                    }
                                }

                                if(!foundDuplicate) {
                                    orderList.add(fallbackEntry.adPlatform);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    orderList.add(slotThree.adPlatform);
                }
            } else {
                // Without position 9 entries, position 2's slots 0 to 2 are copied directly and
                // empty ones are skipped.
                fallbackSplash = this.getPlatformGroup(2, positionCode);
                if(fallbackSplash != null && !fallbackSplash.byId.isEmpty()) {
                    for(int loopIndex = 0; loopIndex < 3; ++loopIndex) {
                        AdConfig platformEntry = fallbackSplash.getAt(loopIndex);
                        if(platformEntry != null) {
                            orderList.add(platformEntry.adPlatform);
                        }
                    }
                }
            }

            // The order stays fixed for this code from now on, including an empty order.
            this.splashOrders.put(positionCode, orderList);
        }

        List orderList = this.splashOrders.get(positionCode);
        RemoteLogger.debug("ad", "splash platform orders:" + orderList);
        if(orderList != null && orderList.size() > 0) {
            for(int loopIndex = 0; loopIndex < orderList.size(); ++loopIndex) {
                // Returns the next id after currentPlatform, wrapping at the end. When no entry
                // matches, the loop ends and -1 follows.
                if(((Integer)orderList.get(loopIndex)).intValue() == currentPlatform) {
                    int nextIndex = loopIndex + 1;
                    if(nextIndex == orderList.size()) {
                        return ((Integer)orderList.get(0)).intValue();
                    } else {
                        return ((Integer)orderList.get(nextIndex)).intValue();
                    }
                }
            }
        }

        return -1;
    }

    // Native custom platform selection
    private int pickNativeCustomPlatform(int range, String positionCode) {
        // Uses weight-table selection over platforms 2, 4 and 5 in position 5 only, with no
        // fallback position. The nativeWeights cache is checked by key alone, so a table built for
        // one code is reused for another whenever it holds the reduced key.
        List platformConfigs = new ArrayList();
        // Each missing platform simply contributes no weight. No second position type is tried.
        AdConfig nativeCheck = this.getPlatformEntry(5, positionCode, 2);
        if(nativeCheck != null) {
            platformConfigs.add(nativeCheck);
        }

        int nativeWeightCheck = 0;
        if(nativeCheck != null) {
            nativeWeightCheck = nativeCheck.proportion;
        }

        AdConfig nativeCheck1 = this.getPlatformEntry(5, positionCode, 4);
        if(nativeCheck1 != null) {
            platformConfigs.add(nativeCheck1);
        }

        int nativeWeightCheck1 = 0;
        if(nativeCheck1 != null) {
            nativeWeightCheck1 = nativeCheck1.proportion;
        }

        AdConfig nativeCheck2 = this.getPlatformEntry(5, positionCode, 5);
        if(nativeCheck2 != null) {
            platformConfigs.add(nativeCheck2);
        }

        int nativeWeightCheck2 = 0;
        if(nativeCheck2 != null) {
            nativeWeightCheck2 = nativeCheck2.proportion;
        }

        // With all three proportions zero there is no table to draw from. An error is logged with
        // a stack trace and 2 is returned.
        if(nativeWeightCheck2 == 0 && nativeWeightCheck == 0 && nativeWeightCheck1 == 0) {
            RemoteLogger.error("ad", "原生自未找到任何平台,返回默认TT", new Exception(""));
            return 2;
        } else {
            int totalWeight = nativeWeightCheck2 + nativeWeightCheck + nativeWeightCheck1;
            // The same 1-based reduction as the other pickers. Example: a total of 6 maps range 13
            // to 1 and range 18 to 6.
            int modValue = range % totalWeight;
            if(modValue == 0) {
                modValue = totalWeight;
            }

            // A rebuild happens only when the table is empty or lacks the key. positionCode plays
            // no part in this test.
            if(this.nativeWeights.size() <= 0 || !this.nativeWeights.containsKey(Integer.valueOf(modValue))) {
                this.nativeWeights.clear();
                if(platformConfigs.size() == 0) {
                    return 2;
                } else {
                    Collections.sort(platformConfigs, new Comparator<AdConfig>() {
                        @Override
                        public final int compare(AdConfig first, AdConfig second) {
                            return Integer.compare(first.orderIndex, second.orderIndex);
                        }
                    });

                    // Keys are assigned in orderIndex order, with p consecutive keys per platform
                    // that has a positive proportion.
                    for(int loopIndex = 0; loopIndex < platformConfigs.size(); ++loopIndex) {
                        AdConfig platformEntry = (AdConfig) platformConfigs.get(loopIndex);
                        if(platformEntry != null && platformEntry.proportion > 0) {
                            int baseOffset = this.nativeWeights.size();

                            for(int weightIndex = 1; weightIndex <= platformEntry.proportion; ++weightIndex) {
                                this.nativeWeights.put(Integer.valueOf(weightIndex + baseOffset), Integer.valueOf(platformEntry.adPlatform));
                            }
                        }
                    }

                    RemoteLogger.debug("ad", "native custom platform weight:" + this.nativeWeights);
                    return !this.nativeWeights.isEmpty() && this.nativeWeights.containsKey(Integer.valueOf(modValue))?this.nativeWeights.get(Integer.valueOf(modValue)).intValue():2;
                }
            } else {
                // Cache hit: the stored platform for the key is returned without reading the
                // configuration again.
                return this.nativeWeights.get(Integer.valueOf(modValue)).intValue();
            }
        }
    }

    // Reward platform selection
    public final int pickRewardPlatform(int range, String positionCode) {
        // Uses weight-table selection over platforms 2, 4 and 5 in position 8 only, with no
        // fallback position. rewardWeights is the cache, tagged with rewardWeightsCode.
        List platformConfigs = new ArrayList();
        // A platform without a position 8 entry adds no weight. There is no second position to
        // try, unlike pickRewardNativePlatform.
        AdConfig rewardCheck = this.getPlatformEntry(8, positionCode, 2);
        if(rewardCheck != null) {
            platformConfigs.add(rewardCheck);
        }

        int rewardWeightCheck = 0;
        if(rewardCheck != null) {
            rewardWeightCheck = rewardCheck.proportion;
        }

        AdConfig rewardCheck1 = this.getPlatformEntry(8, positionCode, 4);
        if(rewardCheck1 != null) {
            platformConfigs.add(rewardCheck1);
        }

        int rewardWeightCheck1 = 0;
        if(rewardCheck1 != null) {
            rewardWeightCheck1 = rewardCheck1.proportion;
        }

        AdConfig rewardCheck2 = this.getPlatformEntry(8, positionCode, 5);
        if(rewardCheck2 != null) {
            platformConfigs.add(rewardCheck2);
        }

        int rewardWeightCheck2 = 0;
        if(rewardCheck2 != null) {
            rewardWeightCheck2 = rewardCheck2.proportion;
        }

        // No weight among the three platforms leads to an error log with a stack trace and the
        // fixed result 2.
        if(rewardWeightCheck2 == 0 && rewardWeightCheck == 0 && rewardWeightCheck1 == 0) {
            RemoteLogger.error("ad", "激励未找到任何平台,返回默认TT", new Exception(""));
            return 2;
        } else {
            int totalWeight = rewardWeightCheck2 + rewardWeightCheck + rewardWeightCheck1;
            int modValue = range % totalWeight;
            if(modValue == 0) {
                modValue = totalWeight;
            }

            // A rebuild happens when the table is empty, lacks the key, or was built for a
            // different code. This is the negation of the hit test used by the banner picker.
            if(this.rewardWeights.size() <= 0 || !this.rewardWeights.containsKey(Integer.valueOf(modValue)) || !sameCode(positionCode, this.rewardWeightsCode)) {
                this.rewardWeights.clear();
                // The code stamp is written together with the clear, so it always matches the
                // table built right after.
                this.rewardWeightsCode = positionCode;
                if(platformConfigs.size() == 0) {
                    return 2;
                } else {
                    Collections.sort(platformConfigs, new Comparator<AdConfig>() {
                        @Override
                        public final int compare(AdConfig first, AdConfig second) {
                            return Integer.compare(first.orderIndex, second.orderIndex);
                        }
                    });

                    for(int loopIndex = 0; loopIndex < platformConfigs.size(); ++loopIndex) {
                        AdConfig platformEntry = (AdConfig) platformConfigs.get(loopIndex);
                        if(platformEntry != null && platformEntry.proportion > 0) {
                            int baseOffset = this.rewardWeights.size();

                            for(int weightIndex = 1; weightIndex <= platformEntry.proportion; ++weightIndex) {
                                this.rewardWeights.put(Integer.valueOf(weightIndex + baseOffset), Integer.valueOf(platformEntry.adPlatform));
                            }
                        }
                    }

                    RemoteLogger.debug("ad", "reward platform weight:" + this.rewardWeights);
                    return !this.rewardWeights.isEmpty() && this.rewardWeights.containsKey(Integer.valueOf(modValue))?this.rewardWeights.get(Integer.valueOf(modValue)).intValue():2;
                }
            } else {
                // Hit path: the table exists for this code and holds the key.
                return this.rewardWeights.get(Integer.valueOf(modValue)).intValue();
            }
        }
    }

    // Reward native platform selection
    public final int pickRewardNativePlatform(int range, String positionCode) {
        // Performs weight-table selection with position 8 as the primary and position 4 as the
        // fallback for each of platforms 2, 4 and 5. rewardNativeWeights is the cache, tagged with
        // rewardNativeWeightsCode.
        List platformConfigs = new ArrayList();
        AdConfig rewardCheck = this.getPlatformEntry(8, positionCode, 2);
        // The position 4 entry is consulted only when position 8 has none for this platform. A
        // zero-proportion position 8 entry still blocks it.
        if(rewardCheck == null) {
            rewardCheck = this.getPlatformEntry(4, positionCode, 2);
        }
        if(rewardCheck != null) {
            platformConfigs.add(rewardCheck);
        }

        int rewardWeightCheck = 0;
        if(rewardCheck != null) {
            rewardWeightCheck = rewardCheck.proportion;
        }

        AdConfig rewardCheck1 = this.getPlatformEntry(8, positionCode, 4);
        if(rewardCheck1 == null) {
            rewardCheck1 = this.getPlatformEntry(4, positionCode, 4);
        }
        if(rewardCheck1 != null) {
            platformConfigs.add(rewardCheck1);
        }

        int rewardWeightCheck1 = 0;
        if(rewardCheck1 != null) {
            rewardWeightCheck1 = rewardCheck1.proportion;
        }

        AdConfig rewardCheck2 = this.getPlatformEntry(8, positionCode, 5);
        if(rewardCheck2 == null) {
            rewardCheck2 = this.getPlatformEntry(4, positionCode, 5);
        }
        if(rewardCheck2 != null) {
            platformConfigs.add(rewardCheck2);
        }

        int rewardWeightCheck2 = 0;
        if(rewardCheck2 != null) {
            rewardWeightCheck2 = rewardCheck2.proportion;
        }

        // When neither position gives any of the three platforms a non-zero proportion, an error
        // is logged with a stack trace and 2 is returned.
        if(rewardWeightCheck2 == 0 && rewardWeightCheck == 0 && rewardWeightCheck1 == 0) {
            RemoteLogger.error("ad", "预加载激励未找到任何平台,返回默认TT", new Exception(""));
            return 2;
        } else {
            int totalWeight = rewardWeightCheck2 + rewardWeightCheck + rewardWeightCheck1;
            int modValue = range % totalWeight;
            if(modValue == 0) {
                modValue = totalWeight;
            }

            // The cache is reused only when it is non-empty, has the key, and was built for this
            // code. Anything else clears and rebuilds it.
            if(this.rewardNativeWeights.size() <= 0 || !this.rewardNativeWeights.containsKey(Integer.valueOf(modValue)) || !sameCode(positionCode, this.rewardNativeWeightsCode)) {
                this.rewardNativeWeights.clear();
                this.rewardNativeWeightsCode = positionCode;
                if(platformConfigs.size() == 0) {
                    return 2;
                } else {
                    Collections.sort(platformConfigs, new Comparator<AdConfig>() {
                        @Override
                        public final int compare(AdConfig first, AdConfig second) {
                            return Integer.compare(first.orderIndex, second.orderIndex);
                        }
                    });

                    for(int loopIndex = 0; loopIndex < platformConfigs.size(); ++loopIndex) {
                        AdConfig platformEntry = (AdConfig) platformConfigs.get(loopIndex);
                        if(platformEntry != null && platformEntry.proportion > 0) {
                            // The keys continue from the table's current size. Example:
                            // proportions 1 and 4 give key 1 to the first platform and keys 2 to 5
                            // to the second.
                            int baseOffset = this.rewardNativeWeights.size();

                            for(int weightIndex = 1; weightIndex <= platformEntry.proportion; ++weightIndex) {
                                this.rewardNativeWeights.put(Integer.valueOf(weightIndex + baseOffset), Integer.valueOf(platformEntry.adPlatform));
                            }
                        }
                    }

                    RemoteLogger.debug("ad", "rewardnative platform weight:" + this.rewardNativeWeights);
                    // A key that is still absent after the rebuild yields 2.
                    return !this.rewardNativeWeights.isEmpty() && this.rewardNativeWeights.containsKey(Integer.valueOf(modValue))?this.rewardNativeWeights.get(Integer.valueOf(modValue)).intValue():2;
                }
            } else {
                return this.rewardNativeWeights.get(Integer.valueOf(modValue)).intValue();
            }
        }
    }

    // Splash platform selection
    public final synchronized int pickSplashPlatform(int range, String positionCode) {
        // Performs weight-table selection with position 9 as the primary and position 2 as the
        // fallback for each of platforms 2, 4 and 5. splashWeights is the cache, tagged with
        // splashWeightsCode.
        List platformConfigs = new ArrayList();
        AdConfig splashCheck = this.getPlatformEntry(9, positionCode, 2);
        // The fallback is decided per platform, so one platform's weight can come from position 2
        // while the others come from position 9.
        if(splashCheck == null) {
            splashCheck = this.getPlatformEntry(2, positionCode, 2);
        }
        if(splashCheck != null) {
            platformConfigs.add(splashCheck);
        }

        int splashWeightCheck = 0;
        if(splashCheck != null) {
            splashWeightCheck = splashCheck.proportion;
        }

        AdConfig splashCheck1 = this.getPlatformEntry(9, positionCode, 4);
        if(splashCheck1 == null) {
            splashCheck1 = this.getPlatformEntry(2, positionCode, 4);
        }
        if(splashCheck1 != null) {
            platformConfigs.add(splashCheck1);
        }

        int splashWeightCheck1 = 0;
        if(splashCheck1 != null) {
            splashWeightCheck1 = splashCheck1.proportion;
        }

        AdConfig splashCheck2 = this.getPlatformEntry(9, positionCode, 5);
        if(splashCheck2 == null) {
            splashCheck2 = this.getPlatformEntry(2, positionCode, 5);
        }
        if(splashCheck2 != null) {
            platformConfigs.add(splashCheck2);
        }

        int splashWeightCheck2 = 0;
        if(splashCheck2 != null) {
            splashWeightCheck2 = splashCheck2.proportion;
        }

        // Nothing weighted across both positions leads to an error log with a stack trace and the
        // fixed id 2.
        if(splashWeightCheck2 == 0 && splashWeightCheck == 0 && splashWeightCheck1 == 0) {
            RemoteLogger.error("ad", "开屏未找到任何平台,返回默认TT", new Exception(""));
            return 2;
        } else {
            int totalWeight = splashWeightCheck2 + splashWeightCheck + splashWeightCheck1;
            int modValue = range % totalWeight;
            if(modValue == 0) {
                modValue = totalWeight;
            }

            // A cache hit requires entries, the reduced key, and a matching code. Example: a table
            // built for code A is rebuilt on the first call for code B, even for a key it holds.
            if(this.splashWeights.size() > 0 && this.splashWeights.containsKey(Integer.valueOf(modValue)) && sameCode(positionCode, this.splashWeightsCode)) {
                return this.splashWeights.get(Integer.valueOf(modValue)).intValue();
            } else {
                this.splashWeights.clear();
                // Stamping the code here keeps splashWeightsCode paired with the table about to be
                // filled.
                this.splashWeightsCode = positionCode;
                if(platformConfigs.size() == 0) {
                    return 2;
                } else {
                    Collections.sort(platformConfigs, new Comparator<AdConfig>() {
                        @Override
                        public final int compare(AdConfig first, AdConfig second) {
                            return Integer.compare(first.orderIndex, second.orderIndex);
                        }
                    });

                    for(int loopIndex = 0; loopIndex < platformConfigs.size(); ++loopIndex) {
                        AdConfig platformEntry = (AdConfig) platformConfigs.get(loopIndex);
                        if(platformEntry != null && platformEntry.proportion > 0) {
                            // Each platform's run starts right after the previous one's last key,
                            // so the keys from 1 to the total have no gaps.
                            int baseOffset = this.splashWeights.size();

                            for(int weightIndex = 1; weightIndex <= platformEntry.proportion; ++weightIndex) {
                                this.splashWeights.put(Integer.valueOf(weightIndex + baseOffset), Integer.valueOf(platformEntry.adPlatform));
                            }
                        }
                    }

                    RemoteLogger.debug("ad", "splash platform weight:" + this.splashWeights);
                    // Returns the platform owning the key, or 2 when the reduced range lies
                    // outside the rebuilt table.
                    return !this.splashWeights.isEmpty() && this.splashWeights.containsKey(Integer.valueOf(modValue))?this.splashWeights.get(Integer.valueOf(modValue)).intValue():2;
                }
            }
        }
    }
}
