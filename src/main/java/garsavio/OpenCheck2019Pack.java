/*
 * Reuses OpenCheck2017's category crawl but overrides getTableName, so all categories of a run go
 * into one pack table chosen by packType. The category name still goes into aucCategory.
 */
package garsavio;

import java.util.ArrayList;

/**
 * 複数カテゴリをまとめたテーブル（packTable, pack2Table, pack3Table）に出品情報を登録する。
 * カテゴリ名は aucCategory 列に入る。
 */
public class OpenCheck2019Pack extends OpenCheck2017 {

    //登録先のテーブル名
    String packTableName = "packTable";

    /**
     * @param packType 1:packTable 2:pack2Table 3:pack3Table
     */
    public void mainExec(String Id, String catName, ArrayList<String> storedCatList,
                         String topCatId, int depthCount, int packType) throws Exception{
        // packType 1 maps to packTable, and any other value n maps to "pack" + n + "Table"; for
        // example, 2 gives pack2Table.
        if(packType == 1){
            packTableName = "packTable";
        }else{
            packTableName = "pack" + packType + "Table";
        }
        // packTableName is set before delegating, so getTableName returns the chosen table during
        // this run.
        mainExec(Id, catName, storedCatList, topCatId, depthCount);
    }

    /**
     * Ignores catName and returns the table set by the last mainExec call with a packType, or
     * packTable if there has been none.
     */
    protected String getTableName(String catName){
        return packTableName;
    }
}
