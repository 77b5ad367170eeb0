/*
 * Formats durations given in seconds as Chinese hour, minute and second text, and labels
 * "yyyy-MM-dd HH:mm:ss" timestamps as today or yesterday relative to the current default-zone
 * date. The two duration methods share one branching scheme and differ only in the hour unit.
 */
package com.velsarix.voicesend.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Timeutil {

	/**
	 * 秒数转时间显示
	 */
	public static String getMiaototime (int recordTime) {
		String  timeLength;
		// Values up to 60, including 60, zero and negatives, fall through to a plain seconds
		// string. From 3600 up, zero minutes or zero seconds are left out, so 3661 gives "1小时1分1秒"
		// and 3605 gives "1小时5秒".
		if (recordTime > 60) {
			if(recordTime >= 3600){
				if(recordTime % 3600 % 60 ==0){
					if(recordTime % 3600 / 60 ==0){
						timeLength = recordTime/ 3600 + "小时" ;
						}else{
					timeLength = recordTime / 3600 + "小时" + recordTime % 3600 / 60 + "分" ;
						}
				}else{
					
					if(recordTime % 3600 / 60 ==0){
						if(recordTime % 3600 % 60 ==0){
							timeLength = recordTime / 3600 + "小时" ;
						}else{
					timeLength = recordTime / 3600 + "小时" + recordTime % 3600 % 60 + "秒" ;
						}
					}else{
					timeLength = recordTime / 3600 + "小时" + recordTime % 3600 / 60 + "分"+ recordTime % 3600 % 60 + "秒" ;
					}
				}
			}else{
					if (recordTime%60==0){
						timeLength = recordTime / 60 + "分" ;
						}else{
					timeLength = recordTime / 60 + "分" + recordTime % 60 + "秒";
					}
				}
		} else {
			timeLength = recordTime + "秒";
		}
		return timeLength;
	}
	public static String getMiaototimes(int recordTime) {
		String timeLength;
		if (recordTime > 60) {
			if (recordTime >= 3600) {
				if (recordTime % 3600 % 60 == 0) {
					if (recordTime % 3600 / 60 == 0) {
						// Uses the short hour unit "时" where the method above uses "小时". So 7200
						// gives "2时".
						timeLength = recordTime / 3600 + "时";
					} else {
						timeLength = recordTime / 3600 + "时"
								+ recordTime % 3600 / 60 + "分";
					}
				} else {

					if (recordTime % 3600 / 60 == 0) {
						if (recordTime % 3600 % 60 == 0) {
							timeLength = recordTime / 3600 + "时";
						} else {
							timeLength = recordTime / 3600 + "时"
									+ recordTime % 3600 % 60 + "秒";
						}
					} else {
						timeLength = recordTime / 3600 + "时"
								+ recordTime % 3600 / 60 + "分"
								+ recordTime % 3600 % 60 + "秒";
					}
				}
			} else {
				if (recordTime % 60 == 0) {
					timeLength = recordTime / 60 + "分";
				} else {
					timeLength = recordTime / 60 + "分" + recordTime % 60 + "秒";
				}
			}
		} else {
			timeLength = recordTime + "秒";
		}
		return timeLength;
	}
	public static String getdatetime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate;
		try {
			// Formatting and reparsing today's date drops the clock part, leaving midnight at the
			// start of today.
			curDate = format.parse(format.format(new Date()));
		long dayUnit = 24 * 60 * 60 * 1000;//一天对应的毫秒数
		System.out.println("一天的毫秒-1:" + dayUnit);
		SimpleDateFormat tim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		Date d2=tim.parse(time); 
        SimpleDateFormat tims = new SimpleDateFormat("HH:mm:ss");    
         String datetime=tims.format(d2);
         // Measures from the last millisecond of today, so any earlier time today gives fewer than
         // one whole day. For example, 08:00 today gives about 16 hours, which is 0 days, and
         // 23:00 yesterday gives about 25 hours, which is 1 day.
         long timeLen = curDate.getTime() + dayUnit-1 - d2.getTime();
         int intervalDay=(int) (timeLen/1000/60/60/24);//两个时间距离 intervalDay 为天
         if(intervalDay == 0){//今天
        	 return "今天 "+datetime;
         }else if(intervalDay == 1){//昨天
        	 return "昨天 "+datetime;
         }
         // Two or more days back keeps the input string unchanged, as does a parse failure.
         return time;
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
         
	}
}
