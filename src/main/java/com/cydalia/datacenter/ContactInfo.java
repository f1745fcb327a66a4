/*
 * Holds a contact read from free text, vCard or MeCard-style content, and writes it back as a
 * string that starts with the MeCard prefix. Parser first hands the raw content to the
 * two-argument Parser, then normalises separators and pulls each field out by its key list,
 * feeding the values into the add and set methods, which create lists on first use. Phones and
 * emails from the base class are cleared and refilled with only the values that pass validation.
 * toString, getFields and getDiscription each read the same fields in their own fixed order, and
 * removeItem deletes entries by key.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo extends ContentBaseInfo{

	 
	/**
	 * Key prefixes searched for in the text; all but one end in an ASCII colon because the parsing
	 * code first turns full-width colons into ASCII ones.
	 */
	static String[] PersonNameKey = new String[]{"姓名:","昵称:","称呼:","名字:","名称:","NAME:","Name:","Author:","N:",};
	static String[] PersonAddressKey = new String[]{"住宅:","家庭:","住址:","地址:","ADDRESS:","ADDR:","ADR:"};
	static String[] PersonProfessionKey = new String[]{"职称:","头衔:","职位:","职务:","岗位:","职业:","工作:","PROFESSION:","TIL:","TITLE:"};
	static String[] PersonOfficeKey = new String[]{"公司:","单位:","工作室:","实验室:","事务所:","学校:","学院:","大学:","中学:","OFFICE:","GROUP:","COR:","CORPORATION:","COMPANY:","ORG:"};
	static String[] PersonFAXKey = new String[]{"传真:","FAX:"};
	static String[] PersonPostKey = new String[]{"邮编:","ZIP:"};
	static String[] PersonIMKey = new String[]{"QQ:","MSN:","YAHOO:","SKYPE:","GTALK:","ICQ:","JABBER:","IM:"};
	static String[] OtherKey = new String[]{"NOTE:"};
	/**
	 * Parser tests for this prefix on the upper-cased content to pick vCard handling;
	 * IsContactFormat accepts any text starting with it.
	 */
	static String VCardBeginner = "BEGIN:VCARD";
	/**
	 * Also written at the head of every toString result.
	 */
	static String MeCardBeginner = "MECARD:";
	static String[] PersonPhoneKey = new String[]{"电话:","手机:","固话:","TEL:","tel:"};
	static String[] PersonEmailKey = new String[]{"邮箱:","电子邮件","EMAIL:","email:"};
	
	
	/**
	 * Single-valued fields; name and note stay null until parsed or set, and the lists below stay
	 * null until their first add.
	 */
	private CommonFieldInfo name;   //联系人姓名
	List<CommonFieldInfo> Orgs;     //工作单位
	List<CommonFieldInfo> Professions; //职业
	List<CommonFieldInfo> Addresses;   //地址
	List<CommonFieldInfo> IMs; //即时通讯的帐号
	List<CommonFieldInfo> Faxs;  //传真
	private CommonFieldInfo note; //备注
	
	
	/**
	 * Appends, in order: the name (only if its data passes isEffective), the base-class string,
	 * then orgs, professions, addresses, IMs, faxes and the note; unlike the name, the note is
	 * appended whenever it is non-null.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(MeCardBeginner);
		int size;

		if(name!=null)
		{
			String data = name.getData();
			if(Validator.isEffective(data)) result.append(name.toString());
		}
		result.append(super.toString());
		if(Orgs!=null)
		{
			size = Orgs.size();
			for(int i=0;i<size;i++)
			{
				result.append(Orgs.get(i).toString());
			}
		}
		if(Professions!=null)
		{
			size = Professions.size();
			for(int i=0;i<size;i++)
			{
				result.append(Professions.get(i).toString());
			}
		}
		if(Addresses!=null)
		{
			size = Addresses.size();
			for(int i=0;i<size;i++)
			{
				result.append(Addresses.get(i).toString());
			}
		}
		if(IMs!=null)
		{
			size = IMs.size();
			for(int i=0;i<size;i++)
			{
				result.append(IMs.get(i).toString());
			}
		}
		if(Faxs!=null)
		{
			size = Faxs.size();
			for(int i=0;i<size;i++)
			{
				result.append(Faxs.get(i).toString());
			}
		}
		if(note!=null)
		{
			result.append(note.toString());
		}
		return result.toString();
	}
	/**
	 * Builds a new list on each call in display order (name, phones, IMs, emails, addresses, orgs,
	 * professions, faxes, note, websites, APK links, file links); the entries themselves are the
	 * same objects held by this contact.
	 */
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if(name!=null) fields.add(name);
		if(super.getPhones()!=null)fields.addAll(getPhones());
		if(IMs!=null)fields.addAll(IMs);
		if(super.getEmails()!=null) fields.addAll(super.getEmails());
		if(Addresses!=null)fields.addAll(Addresses);
		if(Orgs!=null) fields.addAll(Orgs);
		if(Professions!=null)fields.addAll(Professions);
		if(Faxs!=null)fields.addAll(Faxs);
		if(note!=null) fields.add(note);
		if(super.getWebsites()!=null) fields.addAll(super.getWebsites());
		if(super.getApkLinks()!=null) fields.addAll(super.getApkLinks());
		if(super.getFileLinks()!=null) fields.addAll(super.getFileLinks());
		
		return fields;
	}

	/**
	 * Never returns null: on first call it creates an empty NAME field and keeps it, so a later
	 * toString will check that field's data.
	 */
	public CommonFieldInfo getName() {
		if(name==null){
			name = new CommonFieldInfo();
			name.setType(CommonFieldInfo.FieldType.NAME);
		}
		return name;
	}
	public void setName(CommonFieldInfo Name) {
		this.name = Name;
	}
	/**
	 * Reuses an existing name field and only replaces its data, so a field set earlier keeps its
	 * own type.
	 */
	public void setName(String Name) {
		if(name==null){
			name = new CommonFieldInfo();
			name.setType(CommonFieldInfo.FieldType.NAME);
		}
		this.name.setData(Name);
	}

	public CommonFieldInfo getNote() {
		return note;
	}
	public void setNote(CommonFieldInfo Note) {
		this.note = Note;
	}
	/**
	 * Creates the note as a NOTE field on first use.
	 */
	public void setNote(String Note) {
		if(note==null){
			note = new CommonFieldInfo();
			note.setType(CommonFieldInfo.FieldType.NOTE);
		}
		this.note.setData(Note);
	}
	public List<CommonFieldInfo> getIMs() {
		return IMs;
	}
	public void setIMs(List<CommonFieldInfo> iMs) {
		IMs = iMs;
	}

	public List<CommonFieldInfo> getFaxs() {
		return Faxs;
	}
	public void setFaxs(List<CommonFieldInfo> faxs) {
		Faxs = faxs;
	}

	public List<CommonFieldInfo> getOrgs() {
		return Orgs;
	}
	public void setOrgs(List<CommonFieldInfo> orgs) {
		Orgs = orgs;
	}
	/**
	 * Despite the name, appends a new ORG entry rather than replacing the list; setProfession and
	 * setAddresse do the same.
	 */
	public void setOrg(String Org){
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(CommonFieldInfo.FieldType.ORG);
		info.setData(Org);
		addOrg(info);
	}

	public List<CommonFieldInfo> getProfessions() {
		return Professions;
	}
	public void setProfessions(List<CommonFieldInfo> professions) {
		Professions = professions;
	}
	public void setProfession(String Profession){
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(CommonFieldInfo.FieldType.PRO);
		info.setData(Profession);
		addProfession(info);
	}

	public List<CommonFieldInfo> getAddresses() {
		return Addresses;
	}
	public void setAddresses(List<CommonFieldInfo> addresses) {
		Addresses = addresses;
	}
	public void setAddresse(String Addresse){
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(CommonFieldInfo.FieldType.ADDR);
		info.setData(Addresse);
		addAddress(info);
	}
	
	/**
	 * After adding the IM, removes the first phone whose data equals the IM value. For example, QQ
	 * "12345" with TEL "12345" leaves only the IM. Parser refills the phones before reading IMs,
	 * so this dedup applies to parsed numbers. At most one phone is removed per call, and the
	 * return exits right after the removal, so no shifted index is read.
	 */
	public void addIM(CommonFieldInfo im)
	{
		if(IMs==null) IMs = new ArrayList<CommonFieldInfo>();
		IMs.add(im);
		//Destroy repeat phone field
		String data = im.getData();
		if(Phones!=null)
		{
			int size = Phones.size();
			for(int j=0;j<size;j++){
	             if(Phones.get(j).getData()!=null&&Phones.get(j).getData().equals(data)){
	            	 Phones.remove(j);return;
	             }
			}
		}
		
	}
	public void addFaxs(CommonFieldInfo faxs)
	{
		if(Faxs==null) Faxs = new ArrayList<CommonFieldInfo>();
		Faxs.add(faxs);
		
	}
	public void addFaxs(String faxs)
	{
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(CommonFieldInfo.FieldType.FAX);
		info.setData(faxs);
		addFaxs(info);
		
	}
	public void addAddress(CommonFieldInfo addr)
	{
		if(Addresses==null) Addresses = new ArrayList<CommonFieldInfo>();
		Addresses.add(addr);
		
	}
	public void addAddress(String addr)
	{ 
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(CommonFieldInfo.FieldType.ADDR);
		info.setData(addr);
		addAddress(info);
	}
	public void addOrg(CommonFieldInfo org)
	{
		if(Orgs==null) Orgs = new ArrayList<CommonFieldInfo>();
		Orgs.add(org);
		
	}
	public void addOrg(String org)
	{
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(CommonFieldInfo.FieldType.ORG);
		info.setData(org);
		addOrg(info);
		
	}
	public void addProfession(CommonFieldInfo pro)
	{
		if(Professions==null) Professions = new ArrayList<CommonFieldInfo>();
		Professions.add(pro);
		
	}
	public void addProfession(String pro)
	{
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(CommonFieldInfo.FieldType.PRO);
		info.setData(pro);
		addProfession(info);
	}
	
	/**
	 * Type is a CommonFieldInfo.FieldType: PHONE or TEL, EMAIL, FAX, URL, ADDR, ORG, PRO, IM, NAME
	 * or NOTE. List entries match on getKey, not on data, and only the first match is removed. A
	 * null tag or an unknown type does nothing.
	 */
	public void removeItem(int Type, String tag){
		if(tag==null) return;
		if(Type==CommonFieldInfo.FieldType.PHONE||Type==CommonFieldInfo.FieldType.TEL){
				if(Phones!=null){
			           int size = Phones.size();
		               for(int j=0;j<size;j++){
			              if(tag.equals(Phones.get(j).getKey())){Phones.remove(j);return;}
		                }
				}
		}
		else if(Type==CommonFieldInfo.FieldType.EMAIL){
			if(Emails!=null){
		           int size = Emails.size();
	               for(int j=0;j<size;j++){
		              if(tag.equals(Emails.get(j).getKey())){Emails.remove(j);return;}
	                }
			}
		}
		else if(Type==CommonFieldInfo.FieldType.URL){
			if(Websites!=null){
		           int size = Websites.size();
	               for(int j=0;j<size;j++){
		              if(tag.equals(Websites.get(j).getKey())){Websites.remove(j);return;}
	                }
			}
		}
		else if(Type==CommonFieldInfo.FieldType.IM){
			if(IMs!=null){
		           int size = IMs.size();
	               for(int j=0;j<size;j++){
		              if(tag.equals(IMs.get(j).getKey())){IMs.remove(j);return;}
	                }
			}
		}  
		else if(Type==CommonFieldInfo.FieldType.FAX){
			if(Faxs!=null){
		           int size = Faxs.size();
	               for(int j=0;j<size;j++){
		              if(tag.equals(Faxs.get(j).getKey())){Faxs.remove(j);return;}
	                }
			}
		}
		else if(Type==CommonFieldInfo.FieldType.ADDR){
			if(Addresses!=null){
		           int size = Addresses.size();
	               for(int j=0;j<size;j++){
		              if(tag.equals(Addresses.get(j).getKey())){Addresses.remove(j);return;}
	                }
			}
		}
		else if(Type==CommonFieldInfo.FieldType.ORG){
			if(Orgs!=null){
		           int size = Orgs.size();
	               for(int j=0;j<size;j++){
		              if(tag.equals(Orgs.get(j).getKey())){Orgs.remove(j);return;}
	                }
			}
		}
		else if(Type==CommonFieldInfo.FieldType.PRO){
			if(Professions!=null){
		           int size = Professions.size();
	               for(int j=0;j<size;j++){
		              if(tag.equals(Professions.get(j).getKey())){Professions.remove(j);return;}
	                }
			}
		}
		else if(Type==CommonFieldInfo.FieldType.NAME){
			// NAME and NOTE ignore the tag's value (it only has to be non-null) and clear the
			// whole field.
			if(name!=null){
				name = null;
			}
		}
		else if(Type==CommonFieldInfo.FieldType.NOTE){
			if(note!=null){
				note = null;
			}
		}
	}

	
	/**
	 * Upper-cases the text and turns full-width colons into ASCII ones, so "qq：123" becomes
	 * "QQ:123" and matches an IM key. A leading vCard or MeCard marker is enough. Otherwise
	 * "CARD:" becomes "CARD;" and the text counts as a contact if any name, address, profession,
	 * office, IM or fax key is found; hasKeys returns -1 when none is. Phone and email keys are
	 * not consulted here, and null input gives false.
	 */
	static public boolean IsContactFormat(String str)
	{  
		boolean res=false;
		if(str!=null){
			String mstr = str.toUpperCase().replace("：",":");
			if(mstr.startsWith(VCardBeginner)||mstr.startsWith(MeCardBeginner)){
			    res = true;
			}else{
				mstr = mstr.replace("CARD:", "CARD;");
				if(DataConverter.hasKeys(mstr, PersonNameKey)!=-1||
					   DataConverter.hasKeys(mstr, PersonAddressKey)!=-1||
					   DataConverter.hasKeys(mstr, PersonProfessionKey)!=-1||
					   DataConverter.hasKeys(mstr, PersonOfficeKey)!=-1||
					   DataConverter.hasKeys(mstr, PersonIMKey)!=-1||
					   DataConverter.hasKeys(mstr, PersonFAXKey)!=-1) res = true;
			}
			
		}
		
		return res;
	}
	@Override
	public boolean Parser() {
		
		// Runs the two-argument Parser on the raw content with this object before the key lookups
		// below, which then replace its phones and emails.
		Parser(OriContent, this);
		
		// False is returned only for null content; any non-null content returns true even if no
		// field is found.
		if(OriContent!=null){
			// The upper-cased copy is used only for the vCard test; all values below are read from
			// the original-case text.
			String mstr = OriContent.toUpperCase();
			String FieldSpliter = guessSpliter();
			String Replacer = ";";
			String newstr;
			if(mstr.startsWith(VCardBeginner))
			{
				// vCard lines are split on newline, carriage return or tab as a regex. Escaped
				// "\;" becomes "." so it cannot split a value. ";WORK" and ";HOME" are dropped, so
				// "TEL;WORK:123" becomes "TEL:123" and matches the "TEL:" key. The BEGIN marker
				// becomes a newline.
				FieldSpliter = "[\n\r\t]";
				Replacer = "\n";
				newstr = OriContent.replace("\\;", ".").replace("：", ":").replace(";WORK", "").replace(";HOME", "")
						.replace("card:", Replacer).replace(VCardBeginner, Replacer);
			}else{
				// For other text the splitter comes from guessSpliter, and "card:" or "CARD:"
				// becomes ";", so "MECARD:N:Li;" turns into "ME;N:Li;" and the N key starts its
				// own field.
				newstr = OriContent.replace("\\;", ".").replace("：", ":").replace("card:", Replacer).replace("CARD:", Replacer);
			}
			
			// Only one name is taken, found in the whole normalised string with the splitter; the
			// later fields use the split array and may yield several values each.
			String word = DataConverter.getValueofKey(newstr, PersonNameKey, FieldSpliter);
			
			if(Validator.isEffective(word)){
			     CommonFieldInfo data = new CommonFieldInfo();
			     data.setType(CommonFieldInfo.FieldType.NAME);
			     data.setData(word);
			     setName(data);
			}
			
			// The splitter is a regular expression, so "[\n\r\t]" splits on any single one of
			// those characters.
			String[] fields = newstr.split(FieldSpliter);
			List<String> words = DataConverter.getValueofKeys(fields, PersonAddressKey);
			int size = words.size();
			for(int i=0;i<size;i++){
				word = words.get(i);
				if(Validator.isEffective(word)){
					CommonFieldInfo data = new CommonFieldInfo();
				    data.setType(CommonFieldInfo.FieldType.ADDR);
				    data.setData(word);
				    addAddress(data);
			     }
			}
			
			words = DataConverter.getValueofKeys(fields, PersonOfficeKey);
			size = words.size();
			for(int i=0;i<size;i++){
				word = words.get(i);
				if(Validator.isEffective(word)){
					CommonFieldInfo data = new CommonFieldInfo();
				    data.setType(CommonFieldInfo.FieldType.ORG);
				    data.setData(word);
				    addOrg(data);
			     }
			}
			
			words = DataConverter.getValueofKeys(fields, PersonProfessionKey);
			size = words.size();
			for(int i=0;i<size;i++){
				word = words.get(i);
				if(Validator.isEffective(word)){
					CommonFieldInfo data = new CommonFieldInfo();
				    data.setType(CommonFieldInfo.FieldType.PRO);
				    data.setData(word);
				    addProfession(data);
			     }
			}
			
			words = DataConverter.getValueofKeys(fields, PersonFAXKey);
			size = words.size();
			for(int i=0;i<size;i++){
				word = words.get(i);
				if(Validator.isEffective(word)){
					CommonFieldInfo data = new CommonFieldInfo();
				    data.setType(CommonFieldInfo.FieldType.FAX);
				    data.setData(word);
				    addFaxs(data);
			     }
			}  
			
			// Only values passing the handset or telephone check are kept, as TEL.
			if(Phones!=null) Phones.clear();
			words = DataConverter.getValueofKeys(fields, PersonPhoneKey);
			size = words.size();
			for(int i=0;i<size;i++){
				word = words.get(i);
				if(Validator.IsHandset(word) || Validator.IsTelephone(word)){ 
					CommonFieldInfo data = new CommonFieldInfo();
				    data.setType(CommonFieldInfo.FieldType.TEL);
				    data.setData(word);
				    addPhone(data);
			     }
			}
			
			// Only values passing the email check are kept, as EMAIL.
			if(Emails!=null) Emails.clear();
			words = DataConverter.getValueofKeys(fields, PersonEmailKey);
			size = words.size();
			for(int i=0;i<size;i++){
				word = words.get(i);
				if(Validator.isEmail(word)){
					CommonFieldInfo data = new CommonFieldInfo();
				    data.setType(CommonFieldInfo.FieldType.EMAIL);
				    data.setData(word);
				    addEmail(data);
			     }
			}  
			
			// IM keys are read one at a time so each value keeps its key as custom type, e.g.
			// "QQ:12345" gives an IM field with custom type "QQ".
			size = PersonIMKey.length;
			for(int i=0;i<size;i++)
			{
				words = DataConverter.getValueofKey(fields, PersonIMKey[i]);
				int len = words.size();
				for(int j=0;j<len;j++)
				{
				  word = words.get(j);
				  if(Validator.isEffective(word)){
					 CommonFieldInfo data = new CommonFieldInfo();
				     data.setType(CommonFieldInfo.FieldType.IM);
				     data.setData(word);
				     data.setCustomType(PersonIMKey[i].replace(":", ""));
				     addIM(data);
			     }
			}
			}
			
			// Only one note is taken, from the NOTE key, and it replaces any note already set.
			word = DataConverter.getValueofKey(newstr, OtherKey, FieldSpliter);
			if(Validator.isEffective(word)){
				CommonFieldInfo data = new CommonFieldInfo();
				data.setType(CommonFieldInfo.FieldType.NOTE);
			    data.setData(word);
			    setNote(data);
			} 
			
			return true;
			
		}
		return false;
	}
	
	@Override
	public ContentFormat getFormat() {
		// Also stores the format in the inherited field as a side effect of reading it.
		return format = ContentFormat.Contact;
	}
	
	@Override
	public int getFormatRes() {
		return R.drawable.wcc_qr_contact;
	}
	
	@Override
	public int getFormatNameRes() {
		return R.string.qr_title_mycard;
	}
	
	@Override
	public String getDiscription() {
		// Falls back through fields in a fixed order: name, first phone, IM, email, address, org,
		// profession, fax, note, website, then the trimmed raw content. Name and note must pass
		// isEffective, while list entries only need to be non-null. If nothing qualifies, the
		// default literal is returned.
		String res="名片";
		if(name!=null&&Validator.isEffective(name.getData())) res = name.getData();
		else if(getPhones()!=null&&!getPhones().isEmpty()&&getPhones().get(0)!=null) res = getPhones().get(0).getData();
		else if(IMs!=null&&!IMs.isEmpty()&&IMs.get(0)!=null) res = IMs.get(0).getData();
		else if(getEmails()!=null&&!getEmails().isEmpty()&&getEmails().get(0)!=null) res = getEmails().get(0).getData();
		else if(Addresses!=null&&!Addresses.isEmpty()&&Addresses.get(0)!=null) res = Addresses.get(0).getData();
		else if(Orgs!=null&&!Orgs.isEmpty()&&Orgs.get(0)!=null) res = Orgs.get(0).getData();
		else if(Professions!=null&&!Professions.isEmpty()&&Professions.get(0)!=null) res = Professions.get(0).getData();
		else if(Faxs!=null&&!Faxs.isEmpty()&&Faxs.get(0)!=null) res = Faxs.get(0).getData();
		else if(note!=null&&Validator.isEffective(note.getData())) res = note.getData();
		else if(getWebsites()!=null&&!getWebsites().isEmpty()&&getWebsites().get(0)!=null) res = getWebsites().get(0).getData();
		else if(Validator.isEffective(OriContent)) res = OriContent.trim();
		return res;
	}
}
