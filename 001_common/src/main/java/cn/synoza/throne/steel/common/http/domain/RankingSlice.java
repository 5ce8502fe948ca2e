/*
 * Holds one ranking slice; unlike FilterSlice its field index is a String, and field_source is set
 * only through its setter.
 */
package cn.synoza.throne.steel.common.http.domain;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RankingSlice {
    private String prefix;
    private String field_index;
    private String field_name;
    private String field_source;

    public RankingSlice(String prefix, String field_index, String field_name) {
        this.prefix = prefix;
        this.field_index = field_index;
        this.field_name = field_name;
    }
}
