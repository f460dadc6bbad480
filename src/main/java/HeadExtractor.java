/*
 * Reads one bracketed parse tree per line from the file named by the first argument and one
 * question per line from the second, and writes a "head::question" line to the third for each
 * tree, pairing the two inputs line by line. For each tree, main finds the first SBARQ node, or
 * uses the whole tree if there is none. It then asks whPattern for a how/when/where/why answer,
 * then whNounPattern for the noun under the first WH phrase, and otherwise descends Collins heads
 * from the root. When the chosen noun is a generic word such as name, type, genre, kind or group,
 * checkingPattern locates a PP whose children are IN then NP, and the head word of that NP
 * replaces the noun.
 */
import edu.berkeley.nlp.ling.AbstractCollinsHeadFinder;
import edu.berkeley.nlp.ling.CollinsHeadFinder;
import edu.berkeley.nlp.syntax.Tree;
import edu.berkeley.nlp.syntax.Trees;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

public class HeadExtractor {
    
    /**
     * Shared Collins head finder that main and whNounPattern use to descend to a head word;
     * whNounPattern uses a separate CollinsHeadFinder2 for the WH phrase itself.
     */
    private static AbstractCollinsHeadFinder headFinder = new CollinsHeadFinder();
    /**
     * Reassigned each time whNounPattern parses the pattern string; main declares its own local
     * reader of the same name, so main never touches this field.
     */
    private static Trees.PennTreeReader reader;
    
    /**
     * checkingPattern uses only the labels here: the root must be PP and its first two children IN
     * and NP. The words in and np are never compared, so "(PP (IN of) (NP ...))" also matches.
     */
    private static String pattern = "(PP (IN in) (NP np))";
    
    // Finds the first subtree whose label and leading child labels match the pattern
    // and returns the child at the last matched position.
    private static Tree<String> checkingPattern(Tree<String> tree, Tree<String> pattern) {
        
        // Nodes are tested in the order Tree.iterator yields them, and the first qualifying node
        // is returned.
        Iterator<Tree<String>> it = tree.iterator();
        
        while(it.hasNext()) {
            Tree<String> t = it.next();
            if(t.getLabel().equals(pattern.getLabel())) {
                List<Tree<String>> childrenOfT = t.getChildren();
                List<Tree<String>> childrenOfPattern = pattern.getChildren();
                int j = 0;
                boolean found = true;
                // Children are compared from the first one onward, and the first mismatch rejects
                // this node. A node with fewer children than the pattern does not match.
                for(int i = 0; i < childrenOfT.size(); i++) {
                    if(childrenOfT.get(i).getLabel().equals(childrenOfPattern.get(j).getLabel())) {
                        j++;
                        if(j >= childrenOfPattern.size()) {
                            break;
                        }
                    }
                    else {
                        found = false;
                        break;
                    }
                }
                // The j check rejects nodes whose children ran out before every pattern child was
                // matched. On a match j equals the pattern's child count, so for the two-child
                // pattern the NP at index 1 is returned.
                if(found == true && j == childrenOfPattern.size()) {
                    return t.getChildren().get(j - 1);
                }
            }
        }
        // A null result tells callers that no match was found, and they keep the noun they already
        // had.
        return null;
    }
    
    /**
     * Classifies the question by the first word under each non-terminal of sbarq, in list order,
     * and stops at the first decisive one. It returns the word after how, the literal string
     * "null" for when/where/why so that no head search runs, and real null for what or when
     * nothing matches, which sends main on to the WH-noun and head-descent steps.
     */
    private static String whPattern(Tree<String> sbarq) {
        List<Tree<String>> nonTerminals = sbarq.getNonTerminals();
        
        for(Tree<String> t : nonTerminals) {
            if(t.getTerminals().get(0).toString().toLowerCase().equals("what")) {
                break;
            }
            else if(t.getTerminals().get(0).toString().toLowerCase().equals("how")) {
                // Console output only; printing does not affect the returned value.
                System.out.println(sbarq.getTerminals().get(1));
                // Looks for a lowercase how first and then a capitalised How among sbarq's
                // terminals, then returns the following terminal, so "How many people live there"
                // yields "many".
                int index = sbarq.getTerminals().indexOf(new Tree("how"));
                if(index == -1) {
                    index = sbarq.getTerminals().indexOf(new Tree("How"));
                }
                return sbarq.getTerminals().get(index + 1).toString();
            }
            else if(t.getTerminals().get(0).toString().toLowerCase().equals("when") ||
                    t.getTerminals().get(0).toString().toLowerCase().equals("where") ||
                    t.getTerminals().get(0).toString().toLowerCase().equals("why")) {
                return "null";
            }
        }
        return null;
    }
    
    /**
     * Walks down from the WH phrase with CollinsHeadFinder2 and tests the label of the node where
     * it stops. If the label starts with NN, it returns that node's word, or, for
     * name/type/genre/kind/group in singular or plural form, the head word of the NP in the first
     * PP-IN-NP inside sbarq. For example, "What type of music" gives "music". Any other head
     * yields null, so main falls back to the whole tree.
     */
    private static String whNounPattern(Tree<String> wh, Tree<String> sbarq) {
        AbstractCollinsHeadFinder headFinder2 = new CollinsHeadFinder2();
        Tree<String> tree;
        Tree<String> head = null;
        
        while(!wh.isLeaf()) {
            head = headFinder2.determineHead(wh);
            wh = head;
            // The loop ends at a leaf or at the first head with exactly one non-terminal; only a
            // head whose label starts with NN produces a word below.
            if(head.getNonTerminals().size() == 1) {
                break;
            }
        }
        if(head.getLabel().startsWith("NN")) {
            String headString = head.getTerminals().get(0).getLabel();
            if(headString.matches("[N|n]ames?") || headString.matches("[T|t]ypes?") ||
            headString.matches("[G|g]enres?") || headString.matches("[K|k]inds?") ||
            headString.matches("[G|g]roups?")) {
                // Parses the pattern string into a Tree for checkingPattern, overwriting the
                // static reader field on each call.
                reader = new Trees.PennTreeReader(new StringReader(pattern));
                Tree<String> patternTree = reader.next();
                tree = checkingPattern(sbarq, patternTree);
                if(tree != null) {
                    // Descends Collins heads from the NP down to a leaf, whose text replaces the
                    // generic noun; if no PP matches, the generic noun itself is returned.
                    while(!tree.isLeaf()) {
                        head = headFinder.determineHead(tree);
                        tree = head;
                    }
                    headString = head.toString();
                }
            }
            return headString;

        }
        else {
            return null;
        }
    }
    
    /**
     * args[0] is the parse file, args[1] the question file and args[2] the output file. Exactly
     * one question line is read per parse line, so the two inputs must stay aligned line for line.
     */
    public static void main(String[] args) {
        FileInputStream fstream;
        try {
            fstream = new FileInputStream(args[0]);
            FileInputStream question = new FileInputStream(args[1]);
            BufferedReader q = new BufferedReader(new InputStreamReader(new DataInputStream(question)));
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            try {
                FileWriter writeStream = new FileWriter(args[2]);
            
                String line;
                int i = 1;
                Trees.PennTreeReader reader = null;
                Tree<String> t;
                Tree<String> tree = null;
                String headString = "";
                Tree<String> head = null;
                Tree<String> sbarq = null;
                Iterator<Tree<String>> it;
                while((line = br.readLine()) != null) {
                    // Prints a running 1-based line counter as progress.
                    System.out.println(i++);
                    reader = new Trees.PennTreeReader(new StringReader(line));
                    // Each line must hold one complete bracketed tree; only the first tree on the
                    // line is read.
                    tree = reader.next();
                    it = tree.iterator();
                    head = null;
                    sbarq = null;
                    // Keeps only the first SBARQ the iterator meets; trees without one take the
                    // else branch and are handled from the root.
                    while(it.hasNext()) {
                        t = it.next();
                        if(t.getLabel().equals("SBARQ")) {
                            sbarq = t;
                            break;
                        }
                    }
                    boolean found;
                    if(sbarq != null) {
                        headString = whPattern(sbarq);
                        // A null from whPattern means "what" or no question word was found. The
                        // string "null" returned for when/where/why is not null, so it skips both
                        // later searches and is written as is.
                        if(headString == null) {
                            Tree<String> wh = null;
                            it = sbarq.iterator();
                            while(it.hasNext()) {
                                Tree<String> t2 = it.next();
                                if(t2.getLabel().startsWith("WH")) {
                                    wh = t2;
                                    break;
                                }
                            }
                            if(wh != null) {
                                headString = whNounPattern(wh, sbarq);
                            }
                        }

                        // Whole-tree fallback that follows Collins heads from the root. If a step
                        // lands on a node with exactly one non-terminal whose label does not start
                        // with N, the descent stops and takes the first NN-labelled node of a
                        // freshly parsed copy of the line instead. If there is no such node, it
                        // takes one more head step from where it stopped.
                        if(headString == null) {
                            while(!tree.isLeaf()) {
                                head = headFinder.determineHead(tree);
                                tree = head;
                                if(tree.getNonTerminals().size() == 1 && !tree.getLabel().startsWith("N")) {
                                    // Fall back to the first noun in the re-parsed tree
                                    reader = new Trees.PennTreeReader(new StringReader(line));
                                    tree = reader.next();
                                    it = tree.iterator();
                                    found = false;
                                    while(it.hasNext()) {
                                        t = it.next();
                                        if(t.getLabel().startsWith("NN")) {
                                            tree = t;
                                            found = true;
                                            break;
                                        }
                                    }
                                    if(found == true) {
                                        head = headFinder.determineHead(tree);
                                    }
                                    else {
                                        tree = head;
                                        head = headFinder.determineHead(tree);
                                    }
                                    break;
                                }
                            }
                            // If the descent reached a leaf without the early exit, head is that
                            // leaf word; after the early exit, it is whatever determineHead
                            // returned for the chosen node.
                            headString = head.toString();
                            // Same generic-noun check as in whNounPattern, but here the PP is
                            // searched for in a fresh parse of the whole line rather than within
                            // sbarq.
                            if(headString.matches("[N|n]ames?") || headString.matches("[T|t]ypes?") ||
                                headString.matches("[G|g]enres?") || headString.matches("[K|k]inds?") ||
                                headString.matches("[G|g]roups?")) {
                                reader = new Trees.PennTreeReader(new StringReader(pattern));
                                Tree<String> patternTree = reader.next();
                                // Re-parsing is needed because tree was moved down the head path
                                // and no longer points at the root.
                                reader = new Trees.PennTreeReader(new StringReader(line));
                                tree = reader.next();
                                Tree<String> tree2 = checkingPattern(tree, patternTree);
                                if(tree2 != null) {
                                    while(!tree2.isLeaf()) {
                                        head = headFinder.determineHead(tree2);
                                        tree2 = head;
                                    }
                                    headString = head.toString();
                                }
                            }                        
                        }
                    }
                    else {
                        // Without an SBARQ, the same three stages run against the whole tree.
                        headString = whPattern(tree);
                        if(headString == null) {
                            Tree<String> wh = null;
                            it = tree.iterator();
                            while(it.hasNext()) {
                                Tree<String> t2 = it.next();
                                if(t2.getLabel().startsWith("WH")) {
                                    wh = t2;
                                    break;
                                }
                            }
                            if(wh != null) {
                                headString = whNounPattern(wh, tree);
                            }
                        }

                        // Mirrors the SBARQ branch step for step, so a change to one copy must
                        // also be made in the other.
                        if(headString == null) {
                            while(!tree.isLeaf()) {
                                head = headFinder.determineHead(tree);
                                tree = head;
                                if(tree.getNonTerminals().size() == 1 && !tree.getLabel().startsWith("N")) {
                                    // Fall back to the first noun in the re-parsed tree
                                    reader = new Trees.PennTreeReader(new StringReader(line));
                                    tree = reader.next();
                                    it = tree.iterator();
                                    found = false;
                                    while(it.hasNext()) {
                                        t = it.next();
                                        if(t.getLabel().startsWith("NN")) {
                                            tree = t;
                                            found = true;
                                            break;
                                        }
                                    }
                                    if(found == true) {
                                        head = headFinder.determineHead(tree);
                                    }
                                    else {
                                        tree = head;
                                        head = headFinder.determineHead(tree);
                                    }
                                    break;
                                }
                            }
                            headString = head.toString();
                            if(headString.matches("[N|n]ames?") || headString.matches("[T|t]ypes?") ||
                                headString.matches("[G|g]enres?") || headString.matches("[K|k]inds?") ||
                                headString.matches("[G|g]roups?")) {
                                reader = new Trees.PennTreeReader(new StringReader(pattern));
                                Tree<String> patternTree = reader.next();
                                reader = new Trees.PennTreeReader(new StringReader(line));
                                tree = reader.next();
                                Tree<String> tree2 = checkingPattern(tree, patternTree);
                                if(tree2 != null) {
                                    while(!tree2.isLeaf()) {
                                        head = headFinder.determineHead(tree2);
                                        tree2 = head;
                                    }
                                    headString = head.toString();
                                }
                            }
                        }
                    }

                    // String concatenation turns a null headString into the text null, so
                    // unresolved lines and when/where/why lines look the same in the output.
                    writeStream.write(headString + "::" + q.readLine() + "\n");
                    // Reset so that a value from this line cannot carry over to the next.
                    headString = null;
                }

                // Closing the FileWriter flushes the buffered output lines to the file.
                writeStream.close();
            
                in.close();
                q.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
