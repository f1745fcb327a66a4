/*
 * Parses email content into optional recipient, subject and body fields and writes it back as a
 * MATMSG string. Parser works in one of two modes. Text starting with "smtp:" is split on colons
 * by position. Other text is searched for the keys in MailtoKey, SubjectKey and MessageContentKey.
 * Escaped "\;" is masked while parsing and restored as a plain ";". The body text is also handed
 * to the base class's Parser(String, ContentBaseInfo), and getFields lists the recipient, subject
 * and body before the base fields.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Email content read from or written to a code. The recipient, subject and body fields are typed
 * TO, SUB and BODY.
 */
public class EmailMessageInfo extends ContentBaseInfo{
	
	/**
	 * Content with Email Format
	 */
	public static String EmailBeginner = "MATMSG:";
	/**
	 * Matched as suffixes of the text's lowercased first token, so only the lowercase spellings
	 * matter.
	 */
	private static String[] EmailBeginnerKey = new String[]{"mail", "matmsg", "smtp", "mailto"};
	private static String[] MailtoKey = new String[]{"to:", "mailto:", "TO:", "MAILTO:", "收件人:"};
	private static String[] SubjectKey = new String[]{"sub:", "subject:", "SUB:", "SUBJECT:" , "主题:", "标题:"};
	private static String[] MessageContentKey = new String[]{"body:", "txt:", "BODY:", "TXT:", "内容:", "正文:"};

	
	/**
	 * 1 means key-based parsing and 2 means positional "smtp:" parsing; Parser only ever raises it
	 * to 2, so a later parse on the same instance stays positional.
	 */
	int protocol = 1;

	CommonFieldInfo to;
	CommonFieldInfo subject;
	CommonFieldInfo content;
	@Override
	public String Validate() {
		if (to == null) {
			to = new CommonFieldInfo();
		}
		// validate as EMAIL, then restore the send-to type
		to.setType(CommonFieldInfo.FieldType.EMAIL);
		// A missing recipient is created empty first, so the check always runs on a field.
		String alert = to.Validate();
		to.setType(CommonFieldInfo.FieldType.TO);
		return alert;
	}
	public void setSendTo(CommonFieldInfo sendto)
	{
		// A null argument is ignored; the passed object itself is kept and retagged as TO.
		if (sendto != null) {
			to = sendto;
			to.setType(CommonFieldInfo.FieldType.TO);
		}
	}
	public String getSendto() {
		return to != null ? to.getData() : "";
	}
	public void setContent(CommonFieldInfo body)
	{
		if (body != null) {
			content = body;
			content.setType(CommonFieldInfo.FieldType.BODY);
		}
	}
	public String getContent() {
		return content != null ? content.getData() : "";
	}
	public void setSubject(CommonFieldInfo sub)
	{
		if (sub != null) {
			subject = sub;
			subject.setType(CommonFieldInfo.FieldType.SUB);
		}
	}
	public String getSubject() {
		return subject != null ? subject.getData() : "";
	}

	public List<CommonFieldInfo> getFields() {
		
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		
		if (to != null) {
			fields.add(to);
		}
		if (subject != null) {
			fields.add(subject);
		}
		if (content != null) {
			fields.add(content);
		}
		
		fields.addAll(super.getFields());
		
		return fields;
	}
	
	public String toString() {
		// Fields are appended after the MATMSG: prefix in recipient, subject, body order, and
		// absent ones are skipped.
		StringBuffer result = new StringBuffer();
		result.append(EmailBeginner);
		if (to != null) {
			result.append(to.toString());
		}
		if (subject != null) {
			result.append(subject.toString());
		}
		if (content != null) {
			result.append(content.toString());
		}
		return result.toString();
	}
	@Override
	public ContentFormat getFormat() {
		return format = ContentFormat.EmailMessage;
	}
	public static boolean isEmailMessageFormat(String text)
	{
		if (text != null) {
			String[] result = text.toLowerCase().split("[\n\r;\t:]");
			if (result.length != 0) {
				for (int i = 0, size = EmailBeginnerKey.length; i < size; i++) {
					if (result[0].endsWith(EmailBeginnerKey[i])) {
						return true;
					}
				}
			}
		}
		return false;
	}
	@Override
	public boolean Parser() {
		if (OriContent == null) {
			return false;
		}
		
		// The placeholder hides escaped semicolons so that the splitter below does not treat them
		// as separators.
		final String spcReplacer = "@#$*&";
		
		String mstr = OriContent.replace("\\;", spcReplacer).trim();
		String spliter;
		
		// With any semicolon present, fields are separated by ';'; otherwise each line is one
		// field.
		if (mstr.contains(";")) {
			spliter = "[;]";
		} else {
			spliter = "[\n]";
		}
		
		String data;
		if (mstr.startsWith("smtp:") || mstr.startsWith("SMTP:")) {
			protocol = 2;
		}
		if (protocol == 2) {
			String[] result = mstr.split("[:]", 4);
			int len = result.length;
			if (len == 2) {
				to = new CommonFieldInfo();
				to.setType(CommonFieldInfo.FieldType.TO);
				to.setData(result[1].replace(spcReplacer, ";"));
			} else if (len == 3) {
				to = new CommonFieldInfo();
				to.setType(CommonFieldInfo.FieldType.TO);
				to.setData(result[1].replace(spcReplacer, ";"));
				subject = new CommonFieldInfo();
				subject.setType(CommonFieldInfo.FieldType.SUB);
				subject.setData(result[2].replace(spcReplacer, ";"));
			} else if (len >= 4) {
				to = new CommonFieldInfo();
				to.setType(CommonFieldInfo.FieldType.TO);
				to.setData(result[1].replace(spcReplacer, ";"));
				subject = new CommonFieldInfo();
				subject.setType(CommonFieldInfo.FieldType.SUB);
				subject.setData(result[2].replace(spcReplacer, ";"));
				content = new CommonFieldInfo();
				content.setType(CommonFieldInfo.FieldType.BODY);
				content.setData(result[3].replace(spcReplacer, ";"));
				Parser(result[3].replace(spcReplacer, ";"),this);
			}
		} else {
			// Scheme prefixes become ';' so that the first key starts its own segment; only the
			// all-lowercase and all-uppercase spellings are replaced.
			String newstr = mstr.replace("mail:", ";").
					replace("matmsg:", ";").
					replace("smtp:", ";").
					replace("MAIL:", ";").
					replace("MATMSG:", ";").
					replace("SMTP:", ";");
			data = DataConverter.getValueofKey(newstr, MailtoKey, spliter);
			// An ineffective value leaves the field null, which getFields, toString and
			// getDiscription all skip.
			if (Validator.isEffective(data)) {
				to = new CommonFieldInfo();
				to.setType(CommonFieldInfo.FieldType.TO);
				to.setData(data.replace(spcReplacer, ";"));
			}
			
			data = DataConverter.getValueofKey(newstr, SubjectKey, spliter);
			if (Validator.isEffective(data)) {
				subject = new CommonFieldInfo();
				subject.setType(CommonFieldInfo.FieldType.SUB);
				subject.setData(data.replace(spcReplacer, ";"));
			}
			
			data = DataConverter.getValueofKey(newstr, MessageContentKey, spliter);
			if (Validator.isEffective(data)) {
				content = new CommonFieldInfo();
				content.setType(CommonFieldInfo.FieldType.BODY);
				content.setData(data.replace(spcReplacer, ";"));
				Parser(data.replace(spcReplacer, ";"), this);
			}
		}
		
		return true;
	}
	
	public int getFormatRes(){
		return R.drawable.wcc_qr_email;
	}
	public int getFormatNameRes(){
		return R.string.qr_title_email;
	}
	public String getDiscription() {
		// Falls back from subject to recipient to body, then to the trimmed raw text, and finally
		// to "无内容".
		if (subject != null) {
			return getSubject();
		} else if (to != null) {
			return getSendto();
		} else if (content != null) {
			return getContent();
		}
		return Validator.isEffective(OriContent)? OriContent.trim(): "无内容";
	}
}
