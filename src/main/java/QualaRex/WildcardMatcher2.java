/*
 * matches lowercases both strings and hands them to matchPattern, which walks the pattern and the
 * candidate with two indexes. A '*' tries every remaining suffix of the candidate recursively, and
 * '?' consumes one character. A <...> set consumes one character that equals a listed character or
 * lies in a range written x-y in either order. Every other pattern character must equal the
 * candidate character. The match succeeds only if both strings are used up together.
 */
package QualaRex;

// Case-insensitive matching with '*', '?' and character sets such as <a-z>.
class WildcardMatcher2 {
   static char NEGATE_CHAR = '^';
   static char SET_OPEN = '<';
   static char SET_CLOSE = '>';

   public static boolean matches(String candidate, String checking) {
      return matchPattern(candidate.toLowerCase(), checking.toLowerCase());
   }

   static boolean matchPattern(String candidate, String checking) {
      int i = 0;
      int j = 0;
      while (checking.length() != i) {
         // Once the candidate is used up, only '*' can still match, and only against the empty
         // rest.
         if (candidate.length() == j && checking.charAt(i) != '*') {
            return false;
         }
         if (checking.charAt(i) == '*') {
            i++;
            // A trailing '*' accepts whatever is left.
            if (checking.length() == i) {
               return true;
            }
            // The rest of the pattern is tried against candidate suffixes from j onwards,
            // including the empty one, until one matches. For example, "a*c" against "abc" tries
            // "bc" and then "c".
            while (!matchPattern(candidate.substring(j), checking.substring(i))) {
               if (candidate.length() == j)
                  return false;
               j++;
            }
            return true;
         } else if (checking.charAt(i) == '?') {
            i++;
            j++;
         }
         else if (checking.charAt(i) == SET_OPEN) {
            boolean found = false;
            // Members are scanned until '>'. On a hit, i is moved onto the '>' so that the i++
            // below steps past the whole set.
            for (i++; checking.charAt(i) != SET_CLOSE; i++) {
               if (checking.length() == i) {
                  return false;
               }
               if (checking.charAt(i) == candidate.charAt(j)) {
                  while (checking.charAt(i) != SET_CLOSE) {
                     if (checking.length() == i) {
                        i--;
                        break;
                     }
                     i++;
                  }
                  found = true;
                  break;
               }
               // A member followed by '-' starts a range. After a failed range, i += 2 plus the
               // loop's i++ skips all three range characters.
               if (checking.charAt(i + 1) != '-')
                  continue;
               if (checking.length() <= i + 2) {
                  return false;
               }
               char lc = checking.charAt(i + 2);
               // For <a-z> and candidate 'q', 'a' ≤ 'q' ≤ 'z' matches.
               if (checking.charAt(i) <= candidate.charAt(j) && lc >= candidate.charAt(j)) {
                  while (checking.charAt(i) != SET_CLOSE) {
                     if (checking.length() == i) {
                        i--;
                        break;
                     }
                     i++;
                  }
                  found = true;
                  break;
               }
               // The range bounds may come in either order, so <z-a> also accepts 'm'.
               if (checking.charAt(i) >= candidate.charAt(j) && lc <= candidate.charAt(j)) {
                  while (checking.charAt(i) != SET_CLOSE) {
                     if (checking.length() == i) {
                        i--;
                        break;
                     }
                     i++;
                  }
                  found = true;
                  break;
               }
               i += 2;
            }
            // no character or range of the set matched
            if (!found)
               return false;
            i++;
            j++;
         }
         else {
            // Both strings were lowercased by matches, so case does not matter there, but direct
            // calls to matchPattern compare with case.
            if (checking.charAt(i) != candidate.charAt(j))
               return false;
            i++;
            j++;
         }
      }
      // With the pattern used up, the match holds only if no candidate characters remain, so "ab"
      // against "abc" fails.
      return candidate.length() == j;
   }

}
