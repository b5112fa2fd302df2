/*
 * Builds a Markdown/HTML index of the annotated fields of a given class, filters them by
 * development state and by search and exclusion text, and prints it or writes it to a file. The
 * Builder fills the options and then calls exce(), which turns the options into filter sets and
 * regexes. It then hands the class to Parse, whose anonymous Rule decides per field whether to
 * include it (check) and renders each row (format) and the header (information). The rendered text
 * goes into the static buffer and then to the file or stdout in flush().
 */
package com.galtenor.kxqp.statistics.index;

import com.galtenor.kxqp.statistics.index.annotation.PrikeyClass;
import com.galtenor.kxqp.statistics.index.annotation.PrikeyElement;
import com.galtenor.kxqp.statistics.index.parse.Parse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Exce{

	public String targetIndexFile = "targetIndex.md";

	/**
	 * Rendered verbatim under the code-notes heading; it opens a fenced block, and information()
	 * closes it only after appending the filter summary.
	 */
	public static String CODERULER_DEFAULT = "```\n1. 代码参数中除了主键设置是正确的，其他参数都属于模板，需要根据实际情况更改，比如：\t"+
			"mContext,pkg,pkglist,pkg_time,timeLen\n"+
			"2. 模块代码默认是调用实时上传方法(buildImmediate)，需要视实际需求更改\n"+
			"3. 参数说明 \t“,”用于json与json的连接，服务端会将json,json拼为[json,json]\n"+
			"\t\t参数以json为基本单位，多个json以“,”分割，pkg ：包名\tuid:空间号\t\n"+
			"pkglist ：{\"pkg\":\"\",\"uid\":\"\"},... \t\n"+
			"\t pkg_time : {\"pkg\":\"\",\"uid\":\"\",\"time\",\"\"}\n"+
			"4.完成后通过主键值找到需求注解，将状态置为√，并写上自己的名字或代号\n"+
			"\t如：@PrikeyElement(description = \"启动双开(从桌面图标进入)\",developName = \"dev\",developState = PrikeyElement.COMPLETED)\n"+
			"5.统计相关的控制信息放在statistics.gradle文件中，比如统计log：logEnable，统计上传信息源数据本地存储：saveToFile\n"+
			"```\n";

	String codeRuler = CODERULER_DEFAULT;
	String INDEXRULER_DEFAULT = "" +
			"1. priKey1暂从1000开始，以`1000`为偏移量，1000000"+
			"开始为禁用的统计，仅作为代码追踪\n"+
			"2. priKey*为0时没有任何意义，非主键值为0或null都表示无意义\n"+
			"3. priKey1表示行为 priKey2表示行为的触发场景(通常在新加场景 或 有区分场景的需求 时候需要) 。触发场景叠加表示行为的总数据";

	String indexRuler = INDEXRULER_DEFAULT;

	/**
	 * Comma-separated codes that before() maps to development-state symbols: 1 to "√", 2 to "*", 3
	 * to "x"; unknown codes are ignored.
	 */
	public String statusCondition = "1,2,3";

	/**
	 * Exact descriptions to include, filled when search starts with "^"; when non-empty it
	 * replaces regex matching.
	 */
	public Set entrySet = new HashSet<>();
	/**
	 * prikey1 values as strings, filled when search starts with "prikey1"; rows whose prikey1
	 * column is not in it are dropped in format().
	 */
	public Set prikey1Set = new HashSet<>();
	public Set noEntrySet = new HashSet<>();// 具体指定排除
	/**
	 * Symbols from before(); a field whose developState is not in this set is always rejected.
	 */
	public Set<String> statusConditionSet = new HashSet<>();
	/**
	 * Fuzzy inclusion pattern built from search, or ".*" when an exact or prikey1 set is in use.
	 */
	String regex;
	/**
	 * Fuzzy exclusion pattern; it is consulted only while noEntrySet is empty.
	 */
	String oppositeRegex;
	boolean showCode = true;
	String search;
	String noShow;
	boolean needRedirToFile;
	boolean isCase = true;
	Parse parse = new Parse(new Parse.Rule(){

		// Number of rows accepted by the regex path of check(), decremented when format() drops a
		// row and reported in the header.
		private int count;
		ArrayList<Object> titles = new ArrayList<>();
		{
			count = 0;
		}

		// Rejects zero integer keys with an exception, then applies filters in this order: state,
		// exclusion, then inclusion (the exact set if present, otherwise regex).
		@Override
		public boolean check(Field f,Object value,PrikeyElement pe) throws Exception{
			if(value instanceof Integer && (int)value == 0){
				throw new Exception("value cant not 0 :" + f +"\t"+ value+"\t"+pe);
			}
			if(!statusConditionSet.contains(pe.developState())){
				return false;
			}

			String descriptionValue = pe.description();
			if(!isCase){
				descriptionValue = descriptionValue.toLowerCase();
			}
			// A non-empty exact exclusion set takes precedence, so oppositeRegex is ignored
			// whenever "^" exclusions are given.
			if(!noEntrySet.isEmpty()){
				boolean skip = noEntrySet.contains(descriptionValue);
				if(skip){
					return false;
				}
			}else if(oppositeRegex != null && descriptionValue.matches(oppositeRegex)){
				return false;
			}
			// Exact matches return without touching count; only regex matches are counted.
			if (!entrySet.isEmpty()) {
				return entrySet.contains(descriptionValue);
			}else {
				if(descriptionValue.matches(regex)){
					count++;
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean check(Field f, Object value, PrikeyClass pc) throws Exception{
			if(value instanceof Integer && (int)value == 0){
				throw new Exception("value cant not 0 :" + f +"\t"+ value+"\t"+pc);
			}
			return true;
		}

		// Registers two int types only on the first call, so repeated calls do not duplicate them.
		@Override
		public void setTypes(){
			if (this.types.isEmpty()) {
				this.types.add(int.class);
				this.types.add(int.class);
			}
		}

		// Textarea id for each row's code sample, matched by the copy() script written in
		// information().
		int codeIndex = 0;
		// Maps column titles to setter templates; columns without an entry contribute no setter
		// call.
		Map codeMap = new HashMap<>();
		// Column order here must match the order format() builds values in: three leading columns,
		// the two values Parse supplies, then the six annotation values.
		@Override
		public ArrayList title(){
			if(titles.isEmpty()){
				titles.add("开发状态");
				titles.add("行为名称");
				titles.add("实时性");
				titles.add("prikey1");
				codeMap.put("prikey1",htmlLineCharater+".setPriKey1(%s)");
				titles.add("prikey2");
				codeMap.put("prikey2",htmlLineCharater+".setPriKey2(%s)");
				titles.add("intKey0");
				codeMap.put("intKey0",htmlLineCharater+".setIntKey0(%s)");
				titles.add("intKey1");
				codeMap.put("intKey1",htmlLineCharater+".setIntKey1(%s)");
				// 追加的
				titles.add("string1(追加)");
				codeMap.put("string1(追加)",htmlLineCharater+".setStringKey1(%s)");
				// 替换后的值
				titles.add("string2(覆盖)");
				codeMap.put("string2(覆盖)",htmlLineCharater+".setStringKey2(%s)");
				titles.add("longKey1");
				codeMap.put("longKey1",htmlLineCharater+".setLongKey1(%s)");
				titles.add("longKey2(覆盖)");
				codeMap.put("longKey2(覆盖)",htmlLineCharater+".setLongKey2(%s)");
				if(showCode){
					titles.add("代码片段");
				}
			}
			return titles;
		}

		@Override
		public String format(ArrayList list) throws Exception{
			ArrayList formatList = new ArrayList<>();

			// Parse passes the key values followed by the annotation as the last element; after
			// removing the annotation, list must hold exactly two values for the size check to
			// pass (3 + 2 + 6 = 11 titles, plus one when showCode is set).
			PrikeyElement pe = (PrikeyElement) list.remove(list.size() - 1);
			formatList.add(pe.developState()+"  "+pe.developName());
			formatList.add(pe.description());
			formatList.add(pe.isImmediate());
			formatList.addAll(list);

			formatList.add(pe.intKey0());
			formatList.add(pe.intKey1());
			formatList.add(pe.string1());
			formatList.add(pe.string2());
			formatList.add(pe.longKey1());
			formatList.add(pe.longKey2());

			if(formatList.size()+(showCode?1:0) != title().size()){
				throw new Exception("data error!!!" + formatList + "\t" + title());
			}
			StringBuffer lineBuffer = new StringBuffer(tableItemCharacter1());
			StringBuffer codeBuffer = new StringBuffer("StatisticsBuilder.getInstance().builder()");

			// "x" is the forbidden state, matching the mapping of code 3 in before().
			if("x".equals(pe.developState())){
				codeBuffer.append(htmlLineCharater+".setForbid(true)");
			}
			// Quotes become “ so the description cannot break the Java string literal or the
			// single-quoted onclick argument.
			String description = pe.description().replaceAll("\"|\'","“");
			codeBuffer.append(htmlLineCharater+String.format(".setDescription(\"%s\")",description));

			// true once any plain value has been written as a setter call
			boolean needSetIntKey0 = false;

			for(int i = 0; i < formatList.size(); i++){
				Object o = formatList.get(i);
				Object key = title().get(i);
				// For a KeyValue, the setter receives its key while the table cell shows its
				// value.
				if(o instanceof Parse.KeyValue){
					Parse.KeyValue ov = (Parse.KeyValue)o;
					o = ov.value;
					if(codeMap.containsKey(key)){
						codeBuffer.append(String.format(codeMap.get(key).toString(),ov.key));
					}
				}else{
					if(valid(o)){
						if(codeMap.containsKey(key)){
							codeBuffer.append(String.format(codeMap.get(key).toString(),o));
							needSetIntKey0 = true;
						}
					}
				}

				// If the prikey1 cell is not in the filter set, the row is dropped entirely and
				// count is lowered to undo check()'s increment.
				if("prikey1".equals(titles.get(i)) && !prikey1Set.isEmpty()){
					if(!prikey1Set.contains(String.valueOf(o))){
						System.out.println(prikey1Set.contains(String.valueOf(o)) +"\t" +o);
						count --;
						return "";
					}
				}
				lineBuffer.append(String.format("%-10s",o)+tableItemCharacter1());
			}
			// When no plain value produced a setter, an argument-less setIntKey0() is still
			// appended.
			if(!needSetIntKey0){
				codeBuffer.append(htmlLineCharater+".setIntKey0()");
			}
			if(showCode){
				// isImmediate selects buildImmediate versus build; the textarea id is codeIndex,
				// which copy() selects and copies.
				String BUILD = pe.isImmediate()?".buildImmediate(mContext);":".build(mContext);";
				lineBuffer.append("<input type=\"button\" onclick=\"copy("+codeIndex+",'"+description+" 的代码样例')\" value=\"复制\"></input><textarea id=\""+codeIndex+"\">");
				lineBuffer.append(String.format("%s"+BUILD,codeBuffer)+"</textarea>"+tableItemCharacter1());
				codeIndex ++;
			}
			return lineBuffer.append(lineSeparter()).toString();
		}

		// Writes the copy script, stylesheets, rule texts, filter summary and total count, and
		// then the table header and its separator row.
		@Override
		public String information() {
			StringBuffer info = new StringBuffer();
			info.append("<head>\n<script type=\"text/javascript\">\n" +
					"function copy(i,a) {var e = document.getElementById(i);e.select();document.execCommand(\"Copy\"); " +
					"alert(a);}</script></head>");
			info.append("<link rel=\"stylesheet\" href=\"theme/YetAnotherGithub.css\" type=\"text/css\" />" +
					"<link rel=\"stylesheet\" href=\"ktheme/atex.min.css\" type=\"text/css\" />");
			info.append(lineSeparter()+lineSeparter())
					.append("# 统计数据规则"+lineSeparter())
					.append((indexRuler == null ?"" : indexRuler ))
					.append(lineSeparter()+lineSeparter()+"## 代码注意事项"+lineSeparter())
					.append((codeRuler == null ?"" : codeRuler ))
					.append("``` " +lineSeparter())
					.append("统计状态条件："+statusConditionSet+lineSeparter())
					.append("搜索条件："+ search+lineSeparter())
					.append("排除条件："+noShow+lineSeparter())
					.append("总条数："+count+lineSeparter()).append("```"+lineSeparter()+lineSeparter());
			// Reset after being printed so later counting starts again from zero.
			count = 0;
			StringBuffer titleBuffer = new StringBuffer(tableItemCharacter1());
			StringBuffer titleSeparterBuffer = new StringBuffer(tableItemCharacter1());
			for(int i = 0;i<title().size();i++){
				titleBuffer.append(String.format("%-10s",title().get(i))+tableItemCharacter1());
				titleSeparterBuffer.append("-----------"+tableItemCharacter1());
			}
			info.append(titleBuffer+lineSeparter()).append(titleSeparterBuffer+lineSeparter());
			return info.toString();
		}
	});


	static StringBuffer buffer = new StringBuffer();

	/**
	 * Only adds to statusConditionSet and never clears it, so a second call on the same instance
	 * keeps the earlier states.
	 */
	public void before(){
		String[] split = statusCondition.split(",");
		for(String s:split){
			if("1".equals(s)){
				statusConditionSet.add("√");
			}else if("2".equals(s)){
				statusConditionSet.add("*");
			}else if("3".equals(s)){
				statusConditionSet.add("x");
			}
		}
	}
	/**
	 * search and noShow must be non-null, since both are dereferenced without checks.
	 */
	public void exce(Class clz) throws Exception {
		before();
		String[] no = new String[2];
		for(int i = 0; i < no.length; i++){
			no[i] = "0";
		}
		entrySet.clear();

		if(!isCase) search = search.toLowerCase();

		// "^a|b" yields exact entries a and b; an escaped "\|" is not split and becomes a literal
		// "|".
		if(search.startsWith("^")){
			String[] entrys = search.replaceFirst("\\^", "").split("(?<!\\\\)\\|");
			for(String entry : entrys){
				entrySet.add(entry.replace("\\|", "|"));
			}
			System.out.println(entrySet);
		}else if(search.startsWith("prikey1")){
			String[] prikey1 = search.replaceFirst("prikey1","").split("(?!\\\\)\\|");
			for(String k : prikey1){
				prikey1Set.add(k);
			}
			System.out.println(prikey1Set);
		}
		if(prikey1Set.isEmpty() &&  entrySet.isEmpty()){

			// Inserts lazy wildcards around each ordinary character and collapses repeats, so "ab"
			// becomes ".*?a.*?b.*?", matching any description containing a and later b.
			regex = search.concat(".*?").replaceAll("([^.*|\\\\/?^$])", ".*?$1.*?").replaceAll("(\\.\\*\\?)+",".*?");
		}else{
			regex = ".*";
		}

		noEntrySet.clear();
		if(!isCase) noShow = noShow.toLowerCase();
		// An empty noShow leaves oppositeRegex as set by any earlier run; a non-empty one builds
		// the same fuzzy pattern as search.
		if(noShow.length() > 0){
			if(noShow.startsWith("^")){
				String[] entrys = noShow.replaceFirst("\\^", "").split("(?<!\\\\)\\|");
				for(String entry : entrys){
					noEntrySet.add(entry.replace("\\|", "|"));
				}
				System.out.println(noShow);
			}
			oppositeRegex = noShow.concat(".*?").replaceAll("([^.*|\\\\/?^$])", ".*?$1.*?").replaceAll("(\\.\\*\\?)+",".*?");
		}

		Map result = parse.fill(clz);
		StringBuffer outPut = parse.output(result);
		println(outPut.toString());
		flush();
	}

	/**
	 * Replaces the shared static buffer rather than appending, so only the latest output is kept.
	 */
	void println(String s){
		buffer = new StringBuffer(s);
	}
	/**
	 * Deletes any existing target file first, so the appending writer starts from an empty file;
	 * when output goes to stdout, the old file is still removed.
	 */
	private void flush(){
		File f = new File(targetIndexFile);
		if(f.isFile()){
			f.delete();
		}
		if(needRedirToFile){
			try{
				new OutputStreamWriter(new FileOutputStream(targetIndexFile,true), Charset.forName("UTF-8")).append(buffer.toString() + "\n").close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}else{
			System.out.println(buffer.toString());
		}
	}

	/**
	 * Each Builder owns one fresh Exce; the setters only store options, which take effect when
	 * exce() runs.
	 */
	public static class Builder{
		private Exce exce = new Exce();
		public void exce(Class clz) throws Exception {
			exce.exce(clz);
		}
		public Builder search(String search){
			exce.search = search;
			return this;
		}
		public Builder noShow(String noShow){
			exce.noShow = noShow;
			return this;
		}

		public Builder targetIndexFile(String targetIndexFile){
			exce.targetIndexFile = targetIndexFile;
			return this;
		}
		public Builder statusCondition(String s){
			exce.statusCondition = s;
			return this;
		}
		public Builder codeRuler(String s){
			exce.codeRuler = s;
			return this;
		}
		public Builder indexRuler(String s){
			exce.indexRuler = s;
			return this;
		}
		public Builder needRedirToFile(boolean b){
			exce.needRedirToFile = b;
			return this;
		}
		public Builder showCode(boolean b){
			exce.showCode = b;
			return this;
		}
		public Builder isCase(boolean b){
			exce.isCase = b;
			return this;
		}
	}
}
