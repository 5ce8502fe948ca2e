/*
 * Turns the sorts.N.name and sorts.N.direction request parameters into zero-based keys such as
 * sorts[0].name. resolveRankings pulls every sorts.-prefixed key out of the caller's parameter
 * map. sortRankings checks those keys and rebuilds them in index order, each name followed by its
 * direction. transformRankings then reads each key's value from the servlet request and renumbers
 * it from zero. A malformed key, a gap in the numbering or a name without a direction ends the
 * call with a RestfulException carrying BAD_REQUEST.
 */
package cn.synoza.throne.steel.common.http;

import cn.synoza.throne.steel.common.http.domain.RankingSlice;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

public class RankingsServletModelAttributeResolver {

    /**
     * Only parameter keys starting with this prefix are treated as sort keys; every other key
     * stays in the caller's map.
     */
    private static final String PREFIX_SORTS = "sorts.";

    /**
     * 处理排序参数
     * 1. 存在排序字段, 处理并返回排序参数
     * 2. 不存在排序字段, 返回空结果
     *
     * 示例结果:
     * keys: sorts.1.name, sorts.1.direction, sorts.2.name, sorts.2.direction
     * values: size, desc, name, asc
     * filters: sorts[0].name="size", sorts[0].direction="desc"
     *              sorts[1].name="name", sorts[1].direction="asc"
     *
     * @param servletRequest
     * @param fieldParameterValues
     * @return sorts filters
     * @throws RestfulException
     */
    public Map<String, Object> resolveRankings(ServletRequest servletRequest, Map<String, Object> fieldParameterValues) {
        // 1. get filters
        Map<String, Object> filterParameters = Maps.newHashMap();
        // The explicit iterator lets matched entries be removed while looping, so the caller's map
        // is changed in place and holds no sorts. key once this returns.
        for (Iterator<Map.Entry<String, Object>> it = fieldParameterValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            String fieldName = entry.getKey();
            if (!fieldName.startsWith(PREFIX_SORTS))
                continue;

            Object fieldValue = entry.getValue();

            filterParameters.put(fieldName, fieldValue);
            it.remove();
        }

        // Only the keys are carried forward; the values gathered above are not used again, because
        // transformRankings reads each value from the servlet request.
        List<String> fieldNames = Lists.newArrayList(filterParameters.keySet());
        // With no sort keys the empty map is returned, so the caller gets an empty result rather
        // than an exception.
        if (CollectionUtils.isEmpty(fieldNames))
            return filterParameters;

        fieldNames = sortRankings(fieldNames);
        return transformRankings(servletRequest, fieldNames);
    }


    /**
     * Checks each key and returns the keys ordered by index 1, 2, ..., with name before direction.
     * For example, [sorts.2.direction, sorts.1.name, sorts.2.name, sorts.1.direction] becomes
     * [sorts.1.name, sorts.1.direction, sorts.2.name, sorts.2.direction].
     */
    private List<String> sortRankings(List<String> fieldNames) {
        // Sorts in place as plain strings, so sorts.10.name comes before sorts.2.name; the final
        // order is set by the numeric loop in step 3.
        fieldNames.sort(Ordering.natural());

        List<RankingSlice> filterSlices = Lists.newArrayList();

        // 1. 全部排序之后按 '.' 打散
        for (String fieldName : fieldNames) {
            List<String> tuples = Splitter.on('.').splitToList(fieldName);
            // sorts.1.name splits into three parts; sorts.name has only two parts and is rejected
            // here, while sorts.1.name.x has four and is rejected just below.
            if (CollectionUtils.isEmpty(tuples) || tuples.size() < 3) {
                throw new RestfulException("INVALID_ARGUMENT",
                        "invalid ranking " + fieldName, HttpStatus.BAD_REQUEST, fieldName);
            }

            if (tuples.size() == 3) {
                RankingSlice filterSlice = new RankingSlice(tuples.get(0), tuples.get(1), tuples.get(2));
                filterSlice.setField_source(fieldName);
                filterSlices.add(filterSlice);
            }
            else
                throw new RestfulException("INVALID_ARGUMENT",
                        "invalid ranking " + fieldName, HttpStatus.BAD_REQUEST, fieldName);
        }

        // 2. filterIndex 按照分组组合
        // 结果:
        // filterIndex=1 fields{ filterName.1=size, filterDirection.1=desc }
        // filterIndex=2 fields{ filterName.2=name, filterDirection.2=asc }
        Map<String, List<RankingSlice>> indexNames = Maps.newHashMap();
        Map<String, List<RankingSlice>> indexDirections = Maps.newHashMap();
        for (Iterator<RankingSlice> it = filterSlices.iterator(); it.hasNext(); ) {
            RankingSlice filterSlice = it.next();
            // Slices are grouped by index into two maps, one for names and one for directions; a
            // slice whose field name is neither of these is rejected.
            if (StringUtils.equals(filterSlice.getField_name(), "name")) {
                List<RankingSlice> indexNamesList = indexNames.get(filterSlice.getField_index());
                if (CollectionUtils.isEmpty(indexNamesList))
                    indexNamesList = Lists.newArrayList();

                indexNamesList.add(filterSlice);
                indexNames.put(filterSlice.getField_index(), indexNamesList);
                continue;
            } else if (StringUtils.equals(filterSlice.getField_name(), "direction")) {
                List<RankingSlice> indexDirectionsList = indexDirections.get(filterSlice.getField_index());
                if (CollectionUtils.isEmpty(indexDirectionsList))
                    indexDirectionsList = Lists.newArrayList();

                indexDirectionsList.add(filterSlice);
                indexDirections.put(filterSlice.getField_index(), indexDirectionsList);
                continue;
            }
            else
                throw new RestfulException("INVALID_ARGUMENT",
                        "invalid ranking " + filterSlice, HttpStatus.BAD_REQUEST, filterSlice.getField_source());
        }

        // 3. 重新构造 field names
        List<String> sortedFieldNames = Lists.newArrayList();
        // Indices must run 1..n with no gaps, where n is the number of distinct name indices. If
        // the names carry indices 1 and 3, n is 2, index 2 finds no name and the request fails.
        for (Integer i = 1; i <= indexNames.size(); i = i + 1) {
            List<RankingSlice> namesList = indexNames.get(i.toString());
            if (CollectionUtils.isEmpty(namesList) || namesList.size() > 1) {
                throw new RestfulException("INVALID_ARGUMENT", "invalid ranking name",
                        HttpStatus.BAD_REQUEST, "ranking." + i + ".name");
            }
            RankingSlice fs = namesList.get(0);
            sortedFieldNames.add(fs.getField_source());

            // Each name needs exactly one direction at the same index, so a name without a
            // direction fails here.
            List<RankingSlice> directionsList = indexDirections.get(i.toString());
            if (CollectionUtils.isEmpty(directionsList) || directionsList.size() > 1) {
                throw new RestfulException("INVALID_ARGUMENT", "invalid ranking direction",
                        HttpStatus.BAD_REQUEST, "ranking." + i + ".direction");
            }

            if (!CollectionUtils.isEmpty(directionsList)) {
                RankingSlice fsDirection = directionsList.get(0);
                sortedFieldNames.add(fsDirection.getField_source());
            }
        }

        return sortedFieldNames;
    }

    /**
     * Reads each key's value from the servlet request and writes it under a zero-based key. For
     * example, sorts.1.name=size and sorts.1.direction=desc become sorts[0].name=size and
     * sorts[0].direction=desc. Relies on the name-then-direction order produced by sortRankings.
     */
    private Map<String, Object> transformRankings(ServletRequest servletRequest, List<String> fieldNames) {
        Map<String, Object> transformFilters = Maps.newHashMap();

        // Counts the names that had a value. It is the 1-based index the next name must carry, and
        // the index each direction is matched against.
        Integer filterIndex = 0;
        for (Iterator<String> it = fieldNames.iterator(); it.hasNext(); ) {
            String fieldName = it.next();
            String fieldValue = servletRequest.getParameter(fieldName);

            // A blank or absent value drops the key without an error.
            if (StringUtils.isBlank(fieldValue))
                continue;

            List<String> tuples = Splitter.on('.').splitToList(fieldName);
            if (CollectionUtils.isEmpty(tuples) || tuples.size() < 3) {
                throw new RestfulException("INVALID_ARGUMENT",
                        "invalid ranking " + fieldName, HttpStatus.BAD_REQUEST, fieldName);

            }
            String filterFieldName = tuples.get(2);
            if (StringUtils.equals(filterFieldName, "name")) {
                filterIndex = filterIndex + 1;
                // A name must carry the next count, so a blank sorts.1.name followed by
                // sorts.2.name=size fails: the count is 1 but the key says 2.
                if (!StringUtils.equals(filterIndex.toString(), tuples.get(1))) {
                    throw new RestfulException("INVALID_ARGUMENT",
                            "invalid ranking name " + fieldName, HttpStatus.BAD_REQUEST, fieldName);
                }
                // The count minus one gives the zero-based position, so sorts.1.name becomes
                // sorts[0].name.
                String transformFieldName = String.format("%s[%d].%s", tuples.get(0), filterIndex - 1, tuples.get(2));

                transformFilters.put(transformFieldName, fieldValue);
                continue;
            } else if (StringUtils.equals(filterFieldName, "direction")) {
                // A direction must carry the index of the name just before it, so the direction of
                // a blank name is rejected.
                if (tuples.size() < 3 || !StringUtils.equals(filterIndex.toString(), tuples.get(1))) {
                    throw new RestfulException("INVALID_ARGUMENT",
                            "invalid ranking direction " + fieldName, HttpStatus.BAD_REQUEST, fieldName);
                }

                // Reuses the position of the name just before it.
                String transformFieldName = String.format("%s[%d].%s", tuples.get(0), filterIndex - 1, tuples.get(2));
                transformFilters.put(transformFieldName, fieldValue);
                continue;
            }
            else {
                throw new RestfulException("INVALID_ARGUMENT",
                        "invalid ranking " + fieldName, HttpStatus.BAD_REQUEST, fieldName);
            }
        }

        return transformFilters;
    }
}
