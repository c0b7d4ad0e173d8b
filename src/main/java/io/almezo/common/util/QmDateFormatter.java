/*
 * Turns dates into short Chinese labels for lists, posts, feeds and countdowns. A shared instance
 * records today's, yesterday's and six-days-back midnights once, when it is constructed.
 * formatForList, formatForShopPost, format and formatFlowsDate compare dates against those fixed
 * cutoffs. The elapsed-time and remaining-time methods read the clock on every call.
 */
package io.almezo.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class QmDateFormatter {
  /**
   * SimpleDateFormat is not thread-safe, so these shared static instances must be used from one
   * thread at a time.
   */
  public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private static final DateFormat fullFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
  private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  private static final DateFormat thisYearFormat = new SimpleDateFormat("MM月dd日 HH:mm");
  private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private static final DateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
  public static final DateFormat fullFormat_c = new SimpleDateFormat("yyyy年MM月dd日");

  private static final String[] week = {
          "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
  };

  private Date now;
  private Date today;
  private Date yesterday;
  private Date lastWeek;
  private static final String TAG = "QmDateFormatter";

  /**
   * Built at class load. Its cutoffs stay fixed, so after midnight the labels shift by a day until
   * a new instance is made.
   */
  private static QmDateFormatter singleton = new QmDateFormatter();

  public static QmDateFormatter getInstance() {
    return singleton;
  }

  public QmDateFormatter() {
    now = new Date();
    // getYear already returns the year minus 1900, which matches this deprecated constructor. The
    // result is today's local midnight.
    today = new Date(this.now.getYear(), this.now.getMonth(), this.now.getDate());
    Calendar yesterdayCal = Calendar.getInstance();
    // Subtracting 1900 matches the Date constructor's year base. lastWeek is midnight six days
    // back.
    yesterdayCal.add(Calendar.DATE, -1);
    this.yesterday = new Date(yesterdayCal.get(Calendar.YEAR) - 1900, yesterdayCal.get(Calendar.MONTH),
            yesterdayCal.get(Calendar.DATE));
    Calendar lastWeekCal = Calendar.getInstance();
    lastWeekCal.add(Calendar.DATE, -6);
    this.lastWeek = new Date(lastWeekCal.get(Calendar.YEAR) - 1900, lastWeekCal.get(Calendar.MONTH),
            lastWeekCal.get(Calendar.DATE));
  }

  /**
   * A date from today, or in the future, gives HH:mm. A date from yesterday gives 昨天. Two to six
   * days back gives the weekday name. Older dates give yyyy-MM-dd.
   */
  public String formatForList(Date date) {
    if(date.compareTo(this.today) >= 0){
      return this.timeFormat.format(date);
    }else if(date.compareTo(this.yesterday) >= 0){
      return "昨天";
    }else if(date.compareTo(this.lastWeek) >= 0) {
      Calendar today = Calendar.getInstance();
      today.setTime(date);
      // The long style gives names like 星期一.
      return today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.CHINA);
    }else{
      return this.dateFormat.format(date);
    }
  }

  public  String formatForPost(Date created){
    Date now = new Date();
    long temLong = now.getTime() - created.getTime(); //相差毫'秒
    // Splits the elapsed milliseconds into whole days, leftover hours and leftover minutes. For
    // example, 26 h 30 min gives day 1, which shows 昨天; 5 h 10 min gives 5小时前. Future dates and
    // gaps under a minute give 刚刚.
    long day = temLong/(24*60*60*1000);
    long hour = (temLong/(60*60*1000)-day*24);
    long minute = ((temLong/(60*1000)-day*24*60)-hour*60);
    if(day > 0){
      return  day == 1?"昨天": day +"天前";
    }
    if(hour > 0){
      return hour+"小时前";
    }
    if(minute>0){
      return  minute+"分钟前";
    }else {
      return  "刚刚";
    }
  }
  public  String formatForShopPost(Date created){
    Date now = new Date();
    long temLong = now.getTime() - created.getTime(); //相差毫'秒
    long day = temLong/(24*60*60*1000);
    long hour = (temLong/(60*60*1000));
    long minute = (temLong/(60*1000));
    // The calendar-day checks come first, so anything since midnight is 今天 and anything since
    // yesterday's midnight is 昨天. Older dates count whole 24-hour days, so 50 hours ago gives 2天前.
    if(created.compareTo(this.today) >= 0){
      return   "今天";
    }
    if(created.compareTo(this.yesterday) >= 0){
      return   "昨天";
    }
    if(day > 0){
      return day +"天前";
    }else {
      return  "刚刚";
    }
  }
  /**
   * Same cutoffs as formatForList, but the time is appended: 昨天 09:05 or 星期三 09:05. Dates older
   * than six days use the full 年月日 HH:mm form.
   */
  public String format(Date date) {
    if(date.compareTo(this.today) >= 0){
      return "" + this.timeFormat.format(date);
    }
    if(date.compareTo(this.yesterday) >= 0){
      return "昨天" + " " + this.timeFormat.format(date);
    }
    if(date.compareTo(this.lastWeek) >= 0) {
      Calendar today = Calendar.getInstance();
      today.setTime(date);
      return today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.CHINA) + " "
              + this.timeFormat.format(date);
    }
    return this.fullFormat.format(date);

  }

  public String formatFlowsDate(Date date) {
    Date now = new Date();
    // Whole days elapsed, truncated. A date before yesterday's midnight that is at least 24 hours
    // old gets the weekday plus MM-dd.
    long i = (now.getTime() - date.getTime()) / (1000 * 60 * 60*24);
    if(date.compareTo(this.today) >= 0){
      return "今天" + " " + this.timeFormat.format(date);
    }
    if(date.compareTo(this.yesterday) >= 0){
      Log.i("date 0",yesterday+"");
      return "昨天" + " " + this.timeFormat.format(date);
    }
    if(i>0){
      Calendar today = Calendar.getInstance();
      today.setTime(date);
     // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes week.
     return week[today.get(Calendar.DAY_OF_WEEK)-1] + " "  + this.monthDayFormat.format(date );
    }
    return this.thisYearFormat.format(date);

  }


  public String  FormatTimeProductDate(Date created){
    Date now = new Date();
    // Counts down to created. For example, 2 days 3 hours left gives 2天后结束 and 45 minutes left
    // gives 45分钟后结束. Under a minute left, or a time already past, gives an empty string.
    long temLong = created.getTime()-now.getTime(); //相差毫'秒
    long day = temLong/(24*60*60*1000);
    long hour = (temLong/(60*60*1000)-day*24);
    long minute = ((temLong/(60*1000)-day*24*60)-hour*60);
    if(day > 0){
      return day +"天后结束";
    }
    if(hour > 0){
      return hour+"小时后结束";
    }
    if(minute>0){
      return  minute+"分钟后结束";
    }else {
      return  "";
    }
  }

  /**
   * Whole days until date, truncated toward zero and negative for past dates.
   */
  private long getDay(Date date){
    Date now = new Date();
    long temLong = date.getTime()-now.getTime(); //相差毫'秒
    return temLong/(24*60*60*1000);
  }
  /**
   * Parses yyyy-MM-dd HH:mm into epoch milliseconds. Null or empty input returns null, and text in
   * another format throws ParseException.
   */
  public Long DateStrToLong(String str)throws ParseException {
    // 注意：SimpleDateFormat构造函数的样式与str的样式要相同
      if(!TextUtils.isEmpty(str)) {
        return dateTimeFormat.parse(str).getTime();
      }
      return null;

  }
  public String getRemainTimeStr(Date createdTime){
    Date now = new Date();
    // Returns 已结束 at or past the end time, so the arithmetic below only sees positive spans.
    if(now.compareTo(createdTime) >= 0){
      return "已结束";
    }
    long day =getDay(createdTime);
    // When at least one full day is left, only days are shown. Under 24 hours falls through to an
    // HH:mm:ss countdown.
    if(day>0){
      return "距结束"+day+"天";
    }
    long endTime=createdTime.getTime();
    long curTime=new Date().getTime();

    long temLong=endTime - curTime; //相差毫秒
    long hour = (temLong/(60*60*1000));
    long minute=(temLong/(60*1000));
    long second=(temLong/1000);
    long minu=hour*60;
    long minutes=minute-minu;
    // Example: 1 h 2 min 5 s left is 3725000 ms. That gives hour 1, minute 62 and second 3725.
    // Then minutes is 62-60=2 and seconds is 3725-120-3600=5, so the result is 01:02:05.
    long seconds=second-minutes*60-minu*60;

    String hourStr = hour+"";
    String minuteStr = minutes+"";
    String secondStr = seconds +"";
    // Pads each part to two digits. Hours stay below 24 on this path.
    if(hourStr.length() == 1 ){
      hourStr = "0"+hourStr;
    }
    if(minuteStr.length() == 1){
      minuteStr = "0"+minuteStr;
    }
    if(secondStr.length() == 1){
      secondStr = "0"+secondStr;
    }
    return  "距结束"+hourStr+":"+minuteStr+":"+secondStr;
  }

}
