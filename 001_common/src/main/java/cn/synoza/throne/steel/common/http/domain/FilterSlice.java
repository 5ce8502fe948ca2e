/*
 * Holds one filter slice, with Lombok-generated accessors: a prefix, a field position and name, an
 * optional value position and a field source.
 */
package cn.synoza.throne.steel.common.http.domain;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FilterSlice {
    private String prefix;
    private Integer field_index;
    private String  field_name;
    private Integer value_index;
    private String field_source;

    public FilterSlice(String prefix, Integer field_index, String field_name) {
        this.prefix = prefix;
        this.field_index = field_index;
        this.field_name = field_name;
    }

    /**
     * Neither constructor sets field_source, so it stays null until its setter runs, and
     * value_index stays null with the three-argument form.
     */
    public FilterSlice(String prefix, Integer field_index, String field_name, Integer value_index) {
        this.prefix = prefix;
        this.field_index = field_index;
        this.field_name = field_name;
        this.value_index = value_index;
    }
}
