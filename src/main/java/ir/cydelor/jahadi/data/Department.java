/*
 * Plain holder for a department's id and name as strings, built with the empty constructor and
 * then filled through its setters.
 */
package ir.cydelor.jahadi.data;

public class Department {
    private String DepartmentID;
    private String DepartmentName;

    public Department() {
    }

    public String getDepartmentID() {
        return DepartmentID;
    }

    public void setDepartmentID(String departmentID) {
        DepartmentID = departmentID;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }
}
