package com.ralrelix.vo;

import com.ralrelix.domain.Rule;

import java.util.List;

/**
 * The lending rules of one library, as {ep}/rules returns them.
 */
public class LendRuleVO
{
    private List<Rule> rules;
    private String vendor;

    public List<Rule> getRules()
    {
        return this.rules;
    }

    public String getVendor()
    {
        return this.vendor;
    }

    public void setRules(List<Rule> rules)
    {
        this.rules = rules;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }
}
