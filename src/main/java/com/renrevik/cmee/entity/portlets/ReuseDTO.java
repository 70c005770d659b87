/*
 * Plain data holder for seven reuse figures: a count and a value for asset portfolio investment, a
 * count and a value for asset portfolio value, and counts of participating projects, registered
 * assets and assets in progress. Callers fill it either all at once through the seven-argument
 * constructor or field by field through the setters. The getters return each value unchanged, with
 * no derived or computed figures. The two value fields are long, and every count is int.
 */
package com.renrevik.cmee.entity.portlets;

public class ReuseDTO {

    private int assetPortfolioInvestmentCount;
    private long assetPortfolioInvestmentValue;
    private int assetPortfolioValueCount;
    private long assetPortfolioValueValue;
    private int projectsParticipatingCount;
    private int assetsRegisteredCount;
    private int assetsInProgressCount;


    /**
     * Leaves every count and value at zero until the setters run.
     */
    public ReuseDTO() {
    }

    public long getAssetPortfolioInvestmentValue() {
        return assetPortfolioInvestmentValue;
    }

    public void setAssetPortfolioInvestmentValue(long assetPortfolioInvestmentValue) {
        this.assetPortfolioInvestmentValue = assetPortfolioInvestmentValue;
    }

    public int getAssetsInProgressCount() {
        return assetsInProgressCount;
    }

    public void setAssetsInProgressCount(int assetsInProgressCount) {
        this.assetsInProgressCount = assetsInProgressCount;
    }

    public int getAssetsRegisteredCount() {
        return assetsRegisteredCount;
    }

    public void setAssetsRegisteredCount(int assetsRegisteredCount) {
        this.assetsRegisteredCount = assetsRegisteredCount;
    }

    public int getAssetPortfolioInvestmentCount() {
        return assetPortfolioInvestmentCount;
    }

    /**
     * The parameter is named like a getter, but it is the new investment count and is stored as
     * given.
     */
    public void setAssetPortfolioInvestmentCount(int getAssetPortfolioInvestmentCount) {
        this.assetPortfolioInvestmentCount = getAssetPortfolioInvestmentCount;
    }

    public int getProjectsParticipatingCount() {
        return projectsParticipatingCount;
    }

    public void setProjectsParticipatingCount(int projectsParticipatingCount) {
        this.projectsParticipatingCount = projectsParticipatingCount;
    }

    public int getAssetPortfolioValueCount() {
        return assetPortfolioValueCount;
    }

    public void setAssetPortfolioValueCount(int assetPortfolioValueCount) {
        this.assetPortfolioValueCount = assetPortfolioValueCount;
    }

    public long getAssetPortfolioValueValue() {
        return assetPortfolioValueValue;
    }

    public void setAssetPortfolioValueValue(long assetPortfolioValueValue) {
        this.assetPortfolioValueValue = assetPortfolioValueValue;
    }

    /**
     * Arguments follow the field declaration order. Several neighbouring arguments are ints, so
     * two swapped counts still compile, and callers must keep this exact order.
     */
    public ReuseDTO(int assetPortfolioInvestmentCount,
                      long assetPortfolioInvestmentValue,
                      int assetPortfolioValueCount,
                      long assetPortfolioValueValue,
                      int projectsParticipatingCount,
                      int assetsRegisteredCount,
                      int assetsInProgressCount) {
        this.assetPortfolioInvestmentCount = assetPortfolioInvestmentCount;
        this.assetPortfolioInvestmentValue = assetPortfolioInvestmentValue;
        this.assetPortfolioValueCount = assetPortfolioValueCount;
        this.assetPortfolioValueValue = assetPortfolioValueValue;
        this.projectsParticipatingCount = projectsParticipatingCount;
        this.assetsRegisteredCount = assetsRegisteredCount;
        this.assetsInProgressCount = assetsInProgressCount;
    }
}
