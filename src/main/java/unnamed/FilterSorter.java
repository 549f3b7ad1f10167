package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders effects by filter id. Returns a new list, empty for null.
 */
public class FilterSorter {
    public static List<Effect2> sort(List<Effect2> filters) {
        List<Effect2> result = filters == null ? new ArrayList<Effect2>() : new ArrayList<Effect2>(filters);
        Collections.sort(result, new Comparator<Effect2>() {
            @Override
            public int compare(Effect2 a, Effect2 b) {
                return String.valueOf(a.getFilterId()).compareTo(String.valueOf(b.getFilterId()));
            }
        });
        return result;
    }
}
