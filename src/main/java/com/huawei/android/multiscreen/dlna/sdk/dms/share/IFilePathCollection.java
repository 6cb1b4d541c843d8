package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;

/**
 * @ClassName: IFilePathCollection.java
 * @Description: 分享路径集合
 */

 public interface IFilePathCollection
 {
     /**
      * 文件不存在
      */
     public static final int NOT_EXISTS = -1;

     /**
      * 文件存在
      */
     public static final int EXISTS = 1;

     /**
      * 事务开始
      */
     void startTransaction();

     /**
      * 取消事务
      */
     void cancelTransaction();

     /**
      * 结束事务
      * @return True 成功False 失败
      */
     boolean endTransaction();

     /**
      * 增加一个文件路径
      * @param filePath 文件路径
      * @return True 增加成功False 增加失败
      */
     boolean addPath(String filePath);

     /**
      * 删除一个文件路径
      * @param filePath 文件路径
      * @return True 删除成功False 删除失败
      */
     boolean removePath(String filePath);

     /**
      * 查询分享状态
      * @param filePath 文件路径
      * @return 不分享、部分分享或全部分享
      */
     ShareStateEnum getFileShareState(String filePath);

     /**
      * 查询事务中的分享状态
      * @param filePath 文件路径
      * @return 不分享、部分分享或全部分享
      */
     ShareStateEnum getTransactionFileShareState(String filePath);
 }
