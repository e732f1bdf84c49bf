/*
 * Describes a company by numeric id, a name read from JSON key company_name, and trade areas read
 * from tradeareas, with value equality over all three.
 */
package com.CalreVik.driver.entity;

import java.util.List;

public class Company {

    @com.google.gson.annotations.SerializedName("id")
    private int id;

    @com.google.gson.annotations.SerializedName("company_name")
    private String name;

    @com.google.gson.annotations.SerializedName("tradeareas")
    private List<TradeArea> tradeAreas;

    public Company() {
    }

    public Company(int id, String name, List<TradeArea> tradeAreas) {
        this.id = id;
        this.name = name;
        this.tradeAreas = tradeAreas;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TradeArea> getTradeAreas() {
        return tradeAreas;
    }

    /**
     * Dereferences name and tradeAreas directly, so both must be non-null on this instance for
     * equals and hashCode to return. List equality is order-sensitive, so the same areas in
     * another order make two companies unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Company company = (Company) o;

        if (id != company.id) return false;
        if (!name.equals(company.name)) return false;
        return tradeAreas.equals(company.tradeAreas);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + name.hashCode();
        result = 31 * result + tradeAreas.hashCode();
        return result;
    }
}
