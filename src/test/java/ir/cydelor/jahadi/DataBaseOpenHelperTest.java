package ir.cydelor.jahadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ir.cydelor.jahadi.data.Category;
import ir.cydelor.jahadi.data.Change;
import ir.cydelor.jahadi.data.City;

/** The lookup cache's rules, through its own calls. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseOpenHelperTest {

    private DataBaseOpenHelper helper;

    @Before
    public void open() {
        helper = new DataBaseOpenHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingATableReplacesItsRows() {
        helper.setChangeTable(List.of(change("category", "1"), change("app_version", "5")));
        helper.setChangeTable(List.of(change("category", "2")));
        assertEquals(1, helper.getChangeTable().size());
        assertEquals("2", helper.getChangeTable().get("category"));

        helper.setCityTable(List.of(city("11", "a", "1"), city("12", "b", "1")));
        helper.setCityTable(List.of(city("21", "c", "2")));
        assertEquals(1, helper.getCityTable().size());
        assertNull(helper.getCityNameById("11"));
        assertEquals("c", helper.getCityNameById("21"));
    }

    @Test
    public void citiesAreFilteredByTheirState() {
        helper.setCityTable(List.of(city("11", "a", "1"), city("21", "c", "2"), city("12", "b", "1")));
        List<City> cities = helper.getCityTableByStateId("1");
        assertEquals(2, cities.size());
        assertEquals("a", cities.get(0).getCity_name());
        assertEquals("b", cities.get(1).getCity_name());
        assertEquals(0, helper.getCityTableByStateId("3").size());
    }

    @Test
    public void categoriesByTypeAreTopLevelOnesWithoutTheMonthlyOne() {
        List<Category> categories = new ArrayList<>();
        categories.add(category("h100000", "1", "0"));
        categories.add(category("h100001", "1", "0"));
        categories.add(category("h100002", "1", "h100001"));
        categories.add(category("h100004", "2", "0"));
        helper.setCategoryTable(categories);

        List<Category> byType = helper.getCategoryByType("1");
        assertEquals(1, byType.size());
        assertEquals("h100001", byType.get(0).getId());

        List<Category> children = helper.getCategoryByParent("h100001");
        assertEquals(1, children.size());
        assertEquals("h100002", children.get(0).getId());
        assertEquals(3, helper.getCategoryByParent("0").size());
        assertEquals("title h100002", helper.getCategoryNameById("h100002"));
    }

    private static Change change(String type, String date) {
        Change change = new Change();
        change.setType(type);
        change.setDate(date);
        return change;
    }

    private static City city(String id, String name, String state) {
        City city = new City();
        city.setCity_id(id);
        city.setCity_name(name);
        city.setState_id(state);
        return city;
    }

    private static Category category(String id, String type, String parent) {
        Category category = new Category();
        category.setId(id);
        category.setTitle("title " + id);
        category.setType(type);
        category.setText("");
        category.setIcon("");
        category.setParent(parent);
        return category;
    }
}
