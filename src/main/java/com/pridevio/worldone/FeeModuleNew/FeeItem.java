/*
 * Holds one fee entry as strings: name, amount, balance, date, term, code, category and subject.
 * Entries can nest further entries through subItems to form a tree. FeeSubListAdapter reads each
 * entry's name, date and amount to draw one row.
 */
package com.pridevio.worldone.FeeModuleNew;

import java.util.ArrayList;

public class FeeItem {
    private String name;
    private String amount;
    private String balance;
    private String date;
    private String description;
    private String term;
    private String termId;
    private String code;
    private String category;
    private String subject;

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up in this
     * item; it is null until setSubItems is called.
     */
    public ArrayList<FeeItem> getSubItems() {
        return subItems;
    }

    public String getBalance() {
        return balance;
    }

    public String getTerm() {
        return term;
    }

    public String getTermId() {
        return termId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Kept as text, but FeeSubListAdapter parses it with Integer.parseInt, so it must hold a whole
     * number such as "500".
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * FeeSubListAdapter expects year-month-day form here and shows the raw text if it cannot parse
     * it.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubItems(ArrayList<FeeItem> subItems) {
        this.subItems = subItems;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Package-private, so classes in this package can read and replace the nested list directly
     * without the accessors.
     */
    ArrayList<FeeItem> subItems;
}
