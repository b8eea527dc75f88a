/*
 * Splits a SQL string into a list of token strings. Delimiter characters separate tokens only
 * outside single quotes, double quotes and parentheses, so a quoted literal or a whole
 * parenthesized group stays one token. The constructor does all the work once; the accessors then
 * read the stored list and return null rather than throwing when the list is too short. The
 * default delimiters are the whitespace characters from SqlKeyword.
 */
package midavia.parser;

import java.util.ArrayList;

import midavia.common.CommonUtil;

/** SQL tokenizer.
 */
public class SqlTokenizer {

   /**
    * Raw list of String tokens; null when the input or the delimiters were empty, which
    * getTokenCount reports as zero.
    */
   private ArrayList tokens;

   public SqlTokenizer(String aStr, String delimiter, boolean returnDelimiters){
      tokens = tokenize(aStr, delimiter, returnDelimiters);      
   }
   public SqlTokenizer(String aStr) {
      this(aStr, SqlKeyword.WHITESPACE_CHARS, false);
   }
   public ArrayList getTokens() {
      return tokens;
   }
   public void setTokens(ArrayList tokens) {
      this.tokens = tokens;
   }
   public int getTokenCount(){
      return (tokens == null) ? 0 : tokens.size();
   }
   /** Creates tokens with ArrayList. Except delimiters, 
    * If open parenthesis exist, token string returns with all its contents as a token.
    * 
    * Close the parenthesis in the same token. sub parenthesis are allowed. 
    * 
    * delimiter chars are whitespaces by default, 
    * 
    * White space chars are SPACE, '\t', '\n', '\r' and '\f'.
    * 
    * @param returnDelimiters if true returns delimiters between tokens as a token.
    *
    * @return the list of tokens, or null if the string or the delimiters are empty.
    */
   private ArrayList tokenize(String aStr, String delimiter, boolean returnDelimiters) {
      if( CommonUtil.isEmpty(aStr) || CommonUtil.isEmpty(delimiter) ) return null;

      // Any delimiter ends the last token, so the first one is enough for the trailing sentinel.
      char firstDelimiter = delimiter.charAt(0);
      boolean isQuoted1=false, isQuoted2=false;
      // Parenthesis depth; splitting happens only at depth 0 or below, and a value left nonzero
      // after the loop means the parentheses are unbalanced.
      short pCnt = 0;
      final char quote1 ='\'', quote2 ='\"', backSlash='\\', openP='(', closeP=')'; 
      char ch;
      int i=0, prev=0;
      String aStr2 = aStr + firstDelimiter; //trailing delimiter so the last token is added
      int lastInd = aStr2.length()-1;
      ArrayList aList = new ArrayList();
      for(i=0; i<=lastInd; i++){
         ch = aStr2.charAt(i);
         // Tracing "x (b c) d" with spaces: the space inside the parentheses is skipped because
         // pCnt is 1, giving x, (b c) and d; "x(b c)" with no space stays one token.
         if( delimiter.indexOf(ch) >= 0 && !isQuoted1 && !isQuoted2 && pCnt <= 0) {
            // Skips empty tokens, so two delimiters in a row add no empty string between them.
            if(i > prev){
               aList.add(aStr2.substring(prev, i));
            }
            // The i < lastInd test keeps the appended sentinel from being returned as a delimiter
            // token.
            if(returnDelimiters && i < lastInd) {
               aList.add(String.valueOf(ch));
            }
            prev = i+1;
         } else if(ch==quote1) {
            boolean isQuoted = false;
            // A quote closes the literal only if the character before it is not a backslash: in
            // 'it\'s' the middle quote stays inside. An opening quote is never checked for an
            // escape.
            if(isQuoted1 && i!=0) {
               isQuoted = (aStr2.charAt(i-1)!=backSlash);
            } else {
               isQuoted = true;
            }
            // A single quote inside a double-quoted string, or the reverse, is plain text and
            // toggles nothing.
            if(isQuoted && !isQuoted2)
               isQuoted1 = !isQuoted1;
         } else if(ch==quote2) {
            boolean isQuoted = false;
            if(isQuoted2 && i!=0) {
               isQuoted = (aStr2.charAt(i-1)!=backSlash);
            } else {
               isQuoted = true;
            }
            if(isQuoted && !isQuoted1)
               isQuoted2 = !isQuoted2;
         } else if(ch==openP) {
            // Parentheses inside quotes do not change the depth.
            if(!isQuoted1 && !isQuoted2)
               pCnt = ++pCnt;
         } else if(ch==closeP && !isQuoted1 && !isQuoted2) {
            pCnt = --pCnt;
         }
      }
      // Checked only after the whole string is read, so an unclosed quote or an unbalanced
      // parenthesis anywhere rejects the input with a RuntimeException whose message is looked up
      // by key.
      if( isQuoted1 || isQuoted2 )
         throw new RuntimeException(CommonUtil.getResourceOrKey("Quoted.expression.must.be.closed")); 
      if( pCnt > 0)
         throw new RuntimeException(CommonUtil.getResourceOrKey("Too.many.open.parenthesis.exist")); 
      else if( pCnt < 0)
         throw new RuntimeException(CommonUtil.getResourceOrKey("Too.many.closed.parenthesis.exist")); 
      
      return aList; 
   }

   public String getFirstToken(){
      int cnt = getTokenCount();
      if(cnt <= 0) return null;
      return (String)tokens.get(0);
   }
   public String getSecondToken(){
      int cnt = getTokenCount();
      if(cnt <= 1) return null;
      return (String)tokens.get(1);
   }
   public String getThirdToken(){
      int cnt = getTokenCount();
      if(cnt <= 2) return null;
      return (String)tokens.get(2);
   }
   

   public String getLastToken(){
      int cnt = getTokenCount();
      if(cnt <= 0) return null;
      return (String)tokens.get(cnt - 1);
   }
   public String getSecondLastToken(){
      int cnt = getTokenCount();
      if(cnt <= 1) return null;
      return (String)tokens.get(cnt - 2);
   }
   
   /**
    * Any failure, including a negative or too-large index or a null list, yields null instead of
    * an exception.
    */
   public String getToken(int index){
      String aToken = null;
      try{
         aToken = (String)tokens.get(index);
      } catch (Exception e){/* ignore */ }
      return aToken;
   }
   
   /**
    * Joins tokens start through end, inclusive, with single spaces. An end past the last token is
    * clamped, and a negative start or a start past end gives null. With five tokens, joinTokens(1,
    * 9) clamps end to 4 and joins tokens 1 to 4; the original spacing is not kept.
    */
   public String joinTokens(int start, int end){
      String S = null;
      int cnt = getTokenCount();
      if(cnt <= 0) return null;
      end = (end >= cnt) ? (cnt - 1): end;
      if(start < 0 || start > end) {
      } else {
         StringBuilder sb = new StringBuilder( (String)tokens.get(start) );
         String str;
         for(int i=start+1; i<=end; i++){
            str = (String)tokens.get(i);
            sb.append(" "+str);
         }
         S = sb.toString();
      }
      return S;
   }   
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append( this.getClass().getSimpleName() +  "; " + tokens);
      return sb.toString();
   }
}
