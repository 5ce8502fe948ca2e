/*
 * Turns "filters." request parameters into bean-style indexed fields. resolveFilters takes the
 * filter entries out of the caller's map, then sortFilters checks their shape and puts the names
 * in a fixed order. transformFilters then reads each value from the request and renames the key.
 * The two steps depend on each other: transformFilters only accepts a list ordered as sortFilters
 * builds it. Example: with filters.1.name=a, filters.1.values.1=x, filters.2.name=b (no values),
 * filters.3.name=c and filters.3.values.1=y, the result is filters[0].name=a,
 * filters[0].values[0]=x, filters[1].name=c and filters[1].values[0]=y.
 */
package cn.synoza.throne.steel.common.http;

import cn.synoza.throne.steel.common.http.domain.FilterSlice;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

public class FiltersServletModelAttributeResolver {
    private static final String PREFIX_FILTER = "filters.";

    /**
     * Moves the "filters." parameters out of field_parameter_values and resolves them
     * into indexed filter fields.
     */
    public Map<String, Object> resolveFilters(ServletRequest servletRequest, Map<String, Object> field_parameter_values) {
        // key -> filters.N.X
        Map<String, Object> filter_parameters = Maps.newHashMap();
        // The explicit iterator lets matching entries be removed from the caller's map while it is
        // being walked.
        for (Iterator<Map.Entry<String, Object>> it = field_parameter_values.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Object> entry = it.next();
            String field_name = entry.getKey();
            if (!field_name.startsWith(PREFIX_FILTER)) {
                continue;
            }
            Object field_value = entry.getValue();
            filter_parameters.put(field_name, field_value);
            it.remove();
        }

        List<String> field_names = Lists.newArrayList(filter_parameters.keySet());
        // With no filter parameters the empty map is returned at once.
        if (CollectionUtils.isEmpty(field_names)) {
            return filter_parameters;
        }

        field_names = sortFilters(field_names);

        return transformFilters(servletRequest, field_names);
    }

    private List<String> sortFilters(List<String> field_names) {
        // The natural sort is only a first pass: text order puts "filters.10" before "filters.2",
        // so the real order comes from the integer indexes parsed below.
        field_names.sort(Ordering.natural());

        List<FilterSlice> slices = Lists.newArrayList();
        for (String field_name : field_names) {
            List<String> field_name_parts = Splitter.on('.').splitToList(field_name);
            // A key needs at least prefix, index and field, as in "filters.1.name".
            if (CollectionUtils.isEmpty(field_name_parts) || field_name_parts.size() < 3) {
                throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter " + field_name, HttpStatus.BAD_REQUEST, field_name);
            }
            // Three parts are "filters.N.field"; four parts are "filters.N.values.M", where both N
            // and M must be integers.
            if (field_name_parts.size() == 3) {
                Integer field_index;
                try {
                    field_index = Integer.parseInt(field_name_parts.get(1));
                } catch (NumberFormatException e) {
                    throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter " + field_name, HttpStatus.BAD_REQUEST, field_name);
                }
                FilterSlice fs = new FilterSlice(field_name_parts.get(0), field_index, field_name_parts.get(2));
                fs.setField_source(field_name);
                slices.add(fs);
            } else if (field_name_parts.size() == 4) {
                Integer field_name_index;
                Integer field_value_index;
                try {
                    field_name_index = Integer.parseInt(field_name_parts.get(1));
                    field_value_index = Integer.parseInt(field_name_parts.get(3));
                } catch (NumberFormatException e) {
                    throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter " + field_name, HttpStatus.BAD_REQUEST, field_name);
                }
                FilterSlice fs = new FilterSlice(field_name_parts.get(0), field_name_index, field_name_parts.get(2), field_value_index);
                fs.setField_source(field_name);
                slices.add(fs);
            } else {
                throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter " + field_name, HttpStatus.BAD_REQUEST, field_name);
            }
        }

        Iterator<FilterSlice> it = slices.iterator();
        Map<Integer, List<FilterSlice>> index_names = Maps.newHashMap();
        Map<Integer, List<FilterSlice>> index_operators = Maps.newHashMap();
        Map<Integer, List<FilterSlice>> index_values = Maps.newHashMap();
        // Slices are grouped by filter index, one map each for name, operator and values; any
        // other field name is rejected.
        while (it.hasNext()) {
            FilterSlice fs = it.next();
            if (StringUtils.equals(fs.getField_name(), "name")) {
                List<FilterSlice> index_names_list = index_names.get(fs.getField_index());
                if (CollectionUtils.isEmpty(index_names_list)) {
                    index_names_list = Lists.newArrayList();
                }
                index_names_list.add(fs);
                index_names.put(fs.getField_index(), index_names_list);
            } else if (StringUtils.equals(fs.getField_name(), "operator")) {
                List<FilterSlice> index_operators_list = index_operators.get(fs.getField_index());
                if (CollectionUtils.isEmpty(index_operators_list)) {
                    index_operators_list = Lists.newArrayList();
                }
                index_operators_list.add(fs);
                index_operators.put(fs.getField_index(), index_operators_list);
            } else if (StringUtils.equals(fs.getField_name(), "values")) {
                List<FilterSlice> index_values_list = index_values.get(fs.getField_index());
                if (CollectionUtils.isEmpty(index_values_list)) {
                    index_values_list = Lists.newArrayList();
                }
                index_values_list.add(fs);
                index_values.put(fs.getField_index(), index_values_list);
            } else {
                throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter " + fs, HttpStatus.BAD_REQUEST, fs.getField_source());
            }
        }
        List<String> sorted_field_names = Lists.newArrayList();
        // Filter indexes must run from 1 up to the number of names with no gap: names at 1 and 3
        // give a count of 2, and index 2 then has no name and fails.
        for (Integer i = 1; i <= index_names.size(); i++) {
            List<FilterSlice> names_list = index_names.get(i);
            // Each index needs exactly one name and may have at most one operator.
            if (CollectionUtils.isEmpty(names_list) || names_list.size() > 1)
                throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter name", HttpStatus.BAD_REQUEST, PREFIX_FILTER + i + ".name");
            List<FilterSlice> operators_list = index_operators.get(i);
            if (!CollectionUtils.isEmpty(operators_list) && operators_list.size() > 1)
                throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter operator", HttpStatus.BAD_REQUEST, PREFIX_FILTER + i + ".operator");
            List<FilterSlice> values_list = index_values.get(i);
            // A filter with no values is left out whole, name and operator included.
            if (!CollectionUtils.isEmpty(values_list)) {
                FilterSlice name_fs = names_list.get(0);
                sorted_field_names.add(name_fs.getField_source());
                if (!CollectionUtils.isEmpty(operators_list)) {
                    FilterSlice operator_fs = operators_list.get(0);
                    sorted_field_names.add(operator_fs.getField_source());
                }
                // Values are re-sorted by their numeric index, since text order would put
                // values.10 before values.2.
                values_list = Ordering.from(new Comparator<FilterSlice>() {
                    @Override
                    public int compare(FilterSlice o1, FilterSlice o2) {
                        return o1.getValue_index().compareTo(o2.getValue_index());
                    }
                }).sortedCopy(values_list);
                // Value indexes must be exactly 1..n; values 1 and 3 without 2 fail at j = 2.
                for (Integer j = 1; j <= values_list.size(); j++) {
                    FilterSlice value_fs = values_list.get(j - 1);
                    if (!j.equals(value_fs.getValue_index())) {
                        throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter values", HttpStatus.BAD_REQUEST, PREFIX_FILTER + i + ".values");
                    }
                    sorted_field_names.add(value_fs.getField_source());
                }
            }
        }
        // The list holds, for each kept filter, the name, then the operator if any, then the
        // values in order.
        return sorted_field_names;
    }

    /**
     * Expects names in the order built by sortFilters; operators and values must carry the index of
     * the name just before them, so a reordered list is rejected.
     */
    private Map<String, Object> transformFilters(ServletRequest servlet_request, final List<String> field_names) {
        // Values come from the request, not from the removed map entries; a blank value is
        // skipped.
        Map<String, Object> transformed_filters = Maps.newHashMap();

        Iterator<String> it = field_names.iterator();
        // field_index counts the names kept so far and value_index the next value expected for the
        // current filter, both starting at 1.
        Integer field_index = 0;
        Integer value_index = 1;
        // The request's own index of the current filter; filters dropped by sortFilters leave gaps
        String name_index = null;
        while (it.hasNext()) {
            String field_name = it.next();
            String field_value = servlet_request.getParameter(field_name);
            if (StringUtils.isBlank(field_value))
                continue;

            List<String> field_name_parts = Splitter.on('.').splitToList(field_name);
            if (CollectionUtils.isEmpty(field_name_parts) || field_name_parts.size() < 3) {
                throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter " + field_name, HttpStatus.BAD_REQUEST, field_name);
            }

            String filter_field_name = field_name_parts.get(2);
            String transform_field_name;
            if (StringUtils.equals(filter_field_name, "name")) {
                // Each name starts a new filter, numbered by the names kept so far.
                field_index++;
                value_index = 1;
                name_index = field_name_parts.get(1);

                // Indexes move from 1-based to 0-based: "filters.2.name" becomes
                // "filters[1].name" when filter 1 was kept.
                transform_field_name = String.format("%s[%d].%s", field_name_parts.get(0), field_index - 1, field_name_parts.get(2));
                transformed_filters.put(transform_field_name, field_value);
            } else if (StringUtils.equals(filter_field_name, "values")) {
                // A blank earlier value leaves a gap in the value counter, so the following value
                // no longer matches and is rejected; so are values of a filter whose name is blank.
                if (field_name_parts.size() < 4 || !StringUtils.equals(name_index, field_name_parts.get(1))
                        || !StringUtils.equals(value_index.toString(), field_name_parts.get(3)))
                    throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter values " + field_name, HttpStatus.BAD_REQUEST, field_name);

                // For the second value of the first kept filter, "filters.1.values.2" becomes
                // "filters[0].values[1]".
                transform_field_name = String.format("%s[%d].%s[%d]", field_name_parts.get(0), field_index - 1, field_name_parts.get(2), value_index - 1);

                transformed_filters.put(transform_field_name, field_value);
                value_index++;
            } else if (StringUtils.equals(filter_field_name, "operator")) {
                if (!StringUtils.equals(name_index, field_name_parts.get(1)))
                    throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter operator " + field_name, HttpStatus.BAD_REQUEST, field_name);
                // The operator takes the 0-based index of the name just before it.
                transform_field_name = String.format("%s[%d].%s", field_name_parts.get(0), field_index - 1, field_name_parts.get(2));

                transformed_filters.put(transform_field_name, field_value);
            } else {
                throw new RestfulException(ErrorCode.INVALID_ARGUMENT, "invalid filter " + field_name, HttpStatus.BAD_REQUEST, field_name);
            }
        }

        return transformed_filters;
    }
}
