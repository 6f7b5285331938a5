/*
 * Wire protobuf enum with a single command constant whose wire number, 1124, is returned by
 * getValue.
 */
package com.qt.qq.SYRecordConf;

import com.squareup.wire.ProtoEnum;

public enum syrecordconf_cmd_types
  implements ProtoEnum
{
  CMD_SYRECORDCONF(1124);
  
  private final int value;
  
  private syrecordconf_cmd_types(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
