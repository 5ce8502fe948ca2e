/*
 * Tests FiltersServletModelAttributeResolver and RankingsServletModelAttributeResolver. They turn
 * 1-based dotted parameters such as filters.1.values.2 into 0-based bean paths such as
 * filters[0].values[1], taking both the request and a map of its parameters. A missing index and,
 * for sorts, an absent direction or a blank name are refused with a RestfulException.
 */
package cn.synoza.throne.steel.common.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class ServletModelAttributeResolverTest {

    /**
     * Takes name and value pairs in turn, so an odd number of arguments would run past the end of
     * the array.
     */
    private static MockHttpServletRequest request(String... names_and_values) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (int i = 0; i < names_and_values.length; i += 2) {
            request.addParameter(names_and_values[i], names_and_values[i + 1]);
        }
        return request;
    }

    /**
     * Keeps the first value of each parameter, giving the map form the resolvers take.
     */
    private static Map<String, Object> parameters(MockHttpServletRequest request) {
        Map<String, Object> parameters = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> parameters.put(name, values[0]));
        return parameters;
    }

    @Test
    void filtersBecomeIndexedPathsAndGapsAreRejected() {
        // Parameters are added out of order to show that the output follows the numeric index, not
        // the order of arrival.
        MockHttpServletRequest request = request("filters.2.name", "size", "filters.2.values.1", "10",
                "filters.1.name", "name", "filters.1.operator", "LIKE", "filters.1.values.2", "b", "filters.1.values.1", "a",
                "limit", "5");
        Map<String, Object> parameters = parameters(request);

        // The result holds the rewritten paths, and the filters.* entries are removed from the map
        // passed in, leaving only limit.
        Map<String, Object> filters = new FiltersServletModelAttributeResolver().resolveFilters(request, parameters);

        // filters.1 becomes filters[0] and filters.2 becomes filters[1]; within the first filter,
        // values.1 a and values.2 b become values[0] and values[1].
        assertEquals(Map.of("filters[0].name", "name", "filters[0].operator", "LIKE", "filters[0].values[0]", "a",
                "filters[0].values[1]", "b", "filters[1].name", "size", "filters[1].values[0]", "10"), filters);
        assertEquals(Map.of("limit", "5"), parameters);

        // Indexes 1 and 3 with no 2 form a gap, and the request is refused.
        MockHttpServletRequest gap = request("filters.1.name", "a", "filters.1.values.1", "x", "filters.3.name", "b", "filters.3.values.1", "y");
        assertThrows(RestfulException.class, () -> new FiltersServletModelAttributeResolver().resolveFilters(gap, parameters(gap)));
        // Value indexes must also start at 1 with no gap, so values.2 alone fails.
        MockHttpServletRequest value_gap = request("filters.1.name", "a", "filters.1.values.2", "x");
        assertThrows(RestfulException.class, () -> new FiltersServletModelAttributeResolver().resolveFilters(value_gap, parameters(value_gap)));

        // a filter with no values is dropped and the next one takes its place
        MockHttpServletRequest no_values = request("filters.1.name", "a", "filters.2.name", "b", "filters.2.values.1", "y");
        // Only filters.2 survives, and it is renumbered to index 0.
        assertEquals(Map.of("filters[0].name", "b", "filters[0].values[0]", "y"),
                new FiltersServletModelAttributeResolver().resolveFilters(no_values, parameters(no_values)));
    }

    @Test
    void sortsBecomeIndexedPathsAndGapsAreRejected() {
        // sorts.2 is given before sorts.1, yet size desc from sorts.1 comes out first as sorts[0].
        MockHttpServletRequest request = request("sorts.2.name", "name", "sorts.2.direction", "asc",
                "sorts.1.name", "size", "sorts.1.direction", "desc");

        Map<String, Object> sorts = new RankingsServletModelAttributeResolver().resolveRankings(request, parameters(request));

        assertEquals(Map.of("sorts[0].name", "size", "sorts[0].direction", "desc", "sorts[1].name", "name",
                "sorts[1].direction", "asc"), sorts);

        // Sorts starting at index 2 leave 1 missing, which is a gap.
        MockHttpServletRequest gap = request("sorts.2.name", "name", "sorts.2.direction", "asc");
        assertThrows(RestfulException.class, () -> new RankingsServletModelAttributeResolver().resolveRankings(gap, parameters(gap)));
        // A sort with a name but no direction is refused.
        MockHttpServletRequest no_direction = request("sorts.1.name", "name");
        assertThrows(RestfulException.class, () -> new RankingsServletModelAttributeResolver().resolveRankings(no_direction, parameters(no_direction)));
        // A name made only of spaces is refused even though the sort before it is valid.
        MockHttpServletRequest blank_name = request("sorts.1.name", "size", "sorts.1.direction", "desc", "sorts.2.name", " ", "sorts.2.direction", "asc");
        assertThrows(RestfulException.class, () -> new RankingsServletModelAttributeResolver().resolveRankings(blank_name, parameters(blank_name)));
    }
}
