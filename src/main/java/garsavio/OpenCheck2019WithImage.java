package garsavio;

/**
 * 出品情報（画像URLを含む）をヤフオクのAPIから取得して、カテゴリごとのテーブル
 * （カテゴリ名＋Table）に登録する。カテゴリ階層の巡回と登録は OpenCheck2017 と同じ。
 */
public class OpenCheck2019WithImage extends OpenCheck2017 {
}
