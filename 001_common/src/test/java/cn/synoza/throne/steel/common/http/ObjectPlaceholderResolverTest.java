/*
 * Tests ObjectPlaceholderResolver with Spring's PropertyPlaceholderHelper using {} delimiters.
 * Each placeholder is filled from a bean property of one of the objects passed in, lists and
 * arrays are joined with commas, and a value it cannot fill makes it throw.
 */
package cn.synoza.throne.steel.common.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.Getter;

import org.junit.jupiter.api.Test;
import org.springframework.util.PropertyPlaceholderHelper;

class ObjectPlaceholderResolverTest {

    /**
     * The resolver reads properties that have a getter.
     */
    @Data
    public static class Instance {
        /**
         * id 7 fills {id} in the path.
         */
        private Long id = 7L;
        /**
         * The null element is skipped, so {tags} renders as a,b.
         */
        private List<String> tags = Arrays.asList("a", null, "b");
        /**
         * Array elements are joined with commas, so {ports} gives 80,443.
         */
        private int[] ports = {80, 443};
        /**
         * An empty value is treated as unresolvable, and {name} throws.
         */
        private String name = "";
        /**
         * A plain Object is not a value the resolver renders, so {objects} throws.
         */
        private List<Object> objects = List.of(new Object());
    }

    @Data
    public static class Region {
        private String region = "region-1";
    }

    /**
     * Zone has only a getter and is still read, so a getter alone is enough.
     */
    @Getter
    public static class Zone {
        private String zone = "zone-2";
    }

    private static final PropertyPlaceholderHelper HELPER = new PropertyPlaceholderHelper("{", "}");

    @Test
    void fillsPlaceholdersFromBeanProperties() {
        // Properties are looked up across all three objects: region comes from Region, zone from
        // Zone, and id, tags and ports from Instance.
        ObjectPlaceholderResolver resolver = new ObjectPlaceholderResolver(new Instance(), new Region(), new Zone());

        assertEquals("/region-1/zone-2/instances/7?tags=a,b&ports=80,443",
                HELPER.replacePlaceholders("/{region}/{zone}/instances/{id}?tags={tags}&ports={ports}", resolver));
    }

    @Test
    void refusesWhatItCannotResolve() {
        ObjectPlaceholderResolver resolver = new ObjectPlaceholderResolver(new Instance());

        assertThrows(IllegalStateException.class, () -> HELPER.replacePlaceholders("{name}", resolver));
        assertThrows(IllegalStateException.class, () -> HELPER.replacePlaceholders("{missing}", resolver));
        assertThrows(IllegalStateException.class, () -> HELPER.replacePlaceholders("{objects}", resolver));
        // A null among the objects is rejected when the resolver is built, not when a placeholder
        // is resolved.
        assertThrows(IllegalArgumentException.class, () -> new ObjectPlaceholderResolver(new Instance(), null));
    }
}
