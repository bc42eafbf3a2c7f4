/*
 * Holds a loaded navigation dictionary and builds ranked Domain lists from it. The dictionary has
 * parallel arrays of domain names and base frequencies, a member list per domain and a set of id
 * groups. Every frequency goes through getWeightedFreq, which adds weightRadio times the scorer's
 * usage count when both a config and a scorer are set. getDomains shows the fixed ids when
 * present, otherwise the recentIds slots that addTopDomain fills and evicts by lowest weighted
 * frequency. searchDomains prefix-matches names and appends group members; removeDuplicates then
 * merges entries sharing a name or a group.
 */
package com.android.inputmethod.latin.navigation.dictionary2;

import android.text.TextUtils;

import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.navigation.dict.NavigationUsageStore;
import com.bralerix.model.app.NavigationConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DictionaryInfo {
    /**
     * Kind given by getDomain; on a frequency tie in removeDuplicates, a later entry of this kind
     * replaces the earlier one, while any other kind is dropped.
     */
    public static final int KIND_RECOMMEND = 15;
    public static final int KIND_GROUP = 14;

    /**
     * FIXED and GROUP are the kinds getDomains gives to fixed and recent entries respectively.
     */
    public static final int FIXED = 17;
    public static final int GROUP = 16;
    public short dictVersion;
    public short engineVersion;
    public byte[][] domains;
    public int[] domainsFreq;
    public short[][] groupDomains;
    public int wordSegmentLength;
    public int wordSegmentOffset;
    public short dictType;
    // recommended domain ids, -1 marks an empty slot
    public short[] recentIds = new short[24];
    protected NavigationConfig navigationConfig = null;
    protected NavigationUsageStore scorer = null;
    public boolean truncated = false;
    public boolean loaded = false;
    public Set<String> domainSet = new HashSet<>();
    /**
     * Arrays in a HashSet hash and compare by identity, so this set and its equals test see
     * distinct array objects, not contents.
     */
    public Set<short[]> groupSets = new HashSet<>();
    public short[] fixedIds;
    public boolean initialized = false;

    public DictionaryInfo() {
        // Slots start at -1 because the default 0 would read as domain id 0.
        Arrays.fill(recentIds, (short) -1);
    }

    public DictionaryInfo(NavigationConfig navigationConfig, NavigationUsageStore scorer) {
        this.navigationConfig = navigationConfig;
        this.scorer = scorer;
        Arrays.fill(recentIds, (short) -1);
    }


    private List<Domain> dedupe(List<Domain> reds) {
        reds = removeDuplicates(reds);
        return reds;
    }

    private boolean isValidId(short id) {
        // Every lookup by id goes through this bound against domains, so domains must be loaded
        // first or this throws NullPointerException.
        return id >= 0 && id < domains.length;
    }

    // 获取展示域名列表
    public List<Domain> getDomains() {
        List<Domain> list = new ArrayList<>();
        // Fixed ids replace the recent list entirely and are returned in their own order without
        // deduplication.
        if (fixedIds != null && fixedIds.length > 0) {
            for (int i = 0; i < fixedIds.length; i++) {
                Domain d = createDomain(fixedIds[i], FIXED);
                if (d != null) list.add(d);
            }
        } else {
            for (int i = 0; i < recentIds.length; i++) {
                // Empty slots are skipped; output follows slot order, not frequency.
                if (recentIds[i] != -1) {
                    Domain d = createDomain(recentIds[i], GROUP);
                    if (d != null) list.add(d);
                }
            }
            list = dedupe(list);
        }
        return list;
    }


    /**
     * Each entry is compared with every earlier survivor and the list is changed in place.
     * Example: [A f5, B f9] with the same name gives [B f9], because the lower-frequency A is
     * removed and B then has no earlier entry left. Lists of zero or one entry come back
     * unchanged.
     */
    public List<Domain> removeDuplicates(List<Domain> list) {
        if (list.size() > 1) {
            for (int i = 1; i < list.size(); i++) {
                Domain curr = list.get(i);
                int j = 0;
                while (j < i) {
                    Domain tmp = list.get(j);
                    boolean share = curr.domain.equals(tmp.domain)
                            || sharesGroup(curr, tmp);
                    if (!share) {
                        j++;
                        continue;
                    }
                    // On a tie, a recommended current entry evicts the earlier one; otherwise the
                    // current entry itself is removed.
                    if (curr.freq == tmp.freq) {
                        list.remove(curr.kind == KIND_RECOMMEND ? j : i);
                    } else {
                        // keep the entry with the higher frequency
                        if (curr.freq < tmp.freq) {
                            // Pointing j at i makes the following remove drop the current,
                            // lower-frequency entry instead of the earlier one.
                            j = i;
                        }
                        list.remove(j);
                    }
                    // Steps back so the index stays aligned after a removal; a surviving current
                    // entry goes on to be checked against the remaining earlier entries.
                    i--;
                    // If the current entry was the one removed, the slot now holds an earlier
                    // entry, so the inner loop stops and the outer i++ lands on the entry that
                    // shifted into the old position.
                    if (list.get(i) != curr) break;
                }
            }
        }

        return list;
    }

    public List<Domain> searchDomains(List<Short> ids, String query) {
        List<Domain> ret = new ArrayList<>();
        if (ids != null && !ids.isEmpty()) {
            int minFreq = -1;
            for (int i = 0; i < ids.size(); i++) {
                Domain d = getDomain(ids.get(i));
                if (d == null) continue;
                // Matching is case-insensitive prefix matching on the name; names containing '&'
                // are never returned directly.
                if (!TextUtils.isEmpty(d.domain) && !d.domain.contains("&")
                        && d.domain.toLowerCase().startsWith(query.toLowerCase())) {
                    ret.add(d);
                    // minFreq stays -1 only when nothing matched, in which case ret is empty and
                    // the group loop below does nothing.
                    if (minFreq == -1 || minFreq > d.freq) minFreq = d.freq;
                }
            }
            ret = dedupe(ret);

            // group members rank below the matches, each group one step lower
            int groupFreq = minFreq;
            List<Domain> reds = CollectionUtils.newArrayList();
            for (int i = 0; i < ret.size(); i++) {
                // With minFreq 40, the first match's group members get 40, 39, 38…, and the second
                // match's group starts at 39, so groups never outrank the matches themselves.
                List<Domain> list = getGroupDomains(ret.get(i).id, groupFreq);
                reds.addAll(list);
                groupFreq--;
            }
            ret.addAll(reds);
            // The second pass merges group members that repeat a match or each other, keeping the
            // higher frequency.
            ret = dedupe(ret);

        }

        return ret;
    }

    public List<Domain> getGroupDomains(short id, int freq) {
        List<Domain> ret = new ArrayList<>();
        // An id past the end of groupDomains yields no members and sets truncated.
        if (id >= groupDomains.length) {
            truncated = true;
        } else {
            short[] group = groupDomains[id];
            if (group != null) {
                for (int j = 0; j < group.length; j++) {
                    // Member j gets freq - j, floored at 0, so freq 2 over four members gives 2,
                    // 1, 0, 0.
                    Domain g = new Domain(group[j], new String(domains[group[j]]), (freq - j) > 0 ? freq - j : 0, KIND_GROUP);
                    if (!TextUtils.isEmpty(g.domain))
                        ret.add(g);
                }
            }
        }
        return ret;
    }

    // 推荐列表 记录候选域名
    public void addTopDomain(short id) {
        // An id already held is ignored, so slots never hold duplicates.
        if (org.apache.commons.lang3.ArrayUtils.contains(recentIds, id)) return;
        int freq = this.getWeightedFreq(id);
        int minFreqIndex = -1;
        for (int i = 0; i < recentIds.length; i++) {
            // The first empty slot takes the id at once; until then the loop remembers the first
            // slot with the lowest weighted frequency.
            if (recentIds[i] == -1) {
                recentIds[i] = id;
                return;
            } else if (minFreqIndex == -1 || this.getWeightedFreq(recentIds[minFreqIndex])
                    > this.getWeightedFreq(recentIds[i])) {
                minFreqIndex = i;
            }
        }
        // Eviction needs a strictly higher frequency: with the weakest slot at 10, a new id at 12
        // replaces it, but one at 10 does not.
        if (minFreqIndex != -1 && this.getWeightedFreq(recentIds[minFreqIndex]) < freq) {
            recentIds[minFreqIndex] = id;
        }
    }


    /**
     * True when some group in groupSets contains both ids, including the case of two entries with
     * the same id; an empty groupSets never matches.
     */
    public boolean sharesGroup(Domain domain, Domain tmp) {
        for (short[] group : groupSets) {
            if (group != null && group.length > 0) {
                if (containsId(group, domain.id) && containsId(group, tmp.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsDomain(byte[] domain) {
        // Compares raw bytes of each name, and any dictionary failing isValid reports false.
        if (!isValid() || domain == null || domain.length == 0) return false;
        for (int i = 0; i < domains.length; i++) {
            if (Arrays.equals(domains[i], domain))
                return true;
        }
        return false;
    }

    public boolean containsId(short[] group, int id) {
        if (group == null || group.length == 0) return false;

        for (short groupId : group) {
            if (groupId == id) return true;
        }
        return false;
    }


    public Domain getDomain(short id) {
        return createDomain(id, KIND_RECOMMEND);
    }

    public Domain createDomain(short id, int kind) {
        if (!isValidId(id))
            return null;
        return new Domain(id, new String(domains[id]), getWeightedFreq(id), kind);
    }

    protected int getWeightedFreq(short id) {
        if (!isValidId(id))
            return 0;
        if (navigationConfig == null || scorer == null) {
            return domainsFreq[id];
        }
        // Example: base 100, weightRadio 2 and usage count 5 give 110; usage is looked up by the
        // domain's name string.
        return domainsFreq[id] + (navigationConfig.weightRadio * scorer.getUsageCount(getDomainName(id)));
    }

    public String getDomainName(short domainId) {
        // new String(byte[]) decodes with the platform default charset and does no bounds check on
        // domainId.
        return new String(domains[domainId]);
    }

    /**
     * Requires non-negative versions, non-empty name and frequency arrays of equal length, a
     * non-null groupDomains and a positive wordSegmentLength.
     */
    public boolean isValid() {
        return dictVersion >= 0
                && engineVersion >= 0
                && domains != null
                && domains.length > 0
                && groupDomains != null
                && groupDomains.length >= 0
                && domainsFreq != null
                && domainsFreq.length > 0
                && domains.length == domainsFreq.length
                && wordSegmentLength > 0;
    }

    /**
     * Compares array contents and flags but leaves out recentIds, the word segment fields,
     * initialized, config and scorer.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;

        final DictionaryInfo other = (DictionaryInfo) o;
        if (this.engineVersion != other.engineVersion) return false;
        if (this.dictVersion != other.dictVersion) return false;
        if (this.truncated != other.truncated) return false;
        if (this.loaded != other.loaded) return false;
        if (this.dictType != other.dictType) return false;
        if (!Arrays.deepEquals(this.groupDomains, other.groupDomains))
            return false;
        if (!Arrays.equals(this.domainsFreq, other.domainsFreq)) return false;
        if (!Arrays.deepEquals(this.domains, other.domains)) return false;
        if (!this.domainSet.equals(other.domainSet)) return false;
        if (!this.groupSets.equals(other.groupSets)) return false;
        return Arrays.equals(this.fixedIds, other.fixedIds);
    }

    @Override
    public String toString() {
        return "DictionaryInfo{" +
                "mGroupDomains=" + Arrays.toString(groupDomains) +
                ", mDomainsFreq=" + Arrays.toString(domainsFreq) +
                ", mDomains=" + Arrays.toString(domains) +
                ", mEngineVersion=" + engineVersion +
                ", mDictVersion=" + dictVersion +
                '}';
    }

    /**
     * A result entry: the domain id, its decoded name, a ranking frequency and a kind constant.
     */
    public static class Domain {
        public short id;
        public String domain;
        public int freq;
        public int kind;

        public Domain(short id, String domain, int freq, int kind) {
            this.id = id;
            this.domain = domain;
            this.freq = freq;
            this.kind = kind;
        }

        @Override
        public String toString() {
            return "Domain{" +
                    "id=" + id +
                    ", domain='" + domain + '\'' +
                    ", freq=" + freq +
                    ", kind=" + kind +
                    '}';
        }
    }
}
