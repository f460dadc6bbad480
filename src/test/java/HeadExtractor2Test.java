/*
 * JUnit tests that run HeadExtractor2 on parse and question pairs and compare every line it
 * writes, each of the form head::question. The pairs go through HeadExtractorTest's shared
 * helpers, which write them to temporary files and read back the output file. Several cases use
 * the same inputs as HeadExtractorTest but expect a different head.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HeadExtractor2Test {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the fixed output name
     * heads.txt never carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate parse, question, parse, ...; an odd count makes runPairs read past the
     * end of the array.
     */
    private String[] run(String... parseAndQuestion) throws IOException {
        return HeadExtractorTest.runPairs(folder, HeadExtractor2::main, parseAndQuestion);
    }

    @Test
    public void writesTheHeadOfTheSentenceWhenTheWhHeadIsNoNoun() throws IOException {
        // HeadExtractor gives "capital" for this same parse, but here the WHNP holds only WP, so
        // the expected head is the verb "is".
        assertArrayEquals(new String[] { "is::What is the capital of France ?" },
                run("( (SBARQ (WHNP (WP What)) (SQ (VBZ is) (NP (NP (DT the) (NN capital)) (PP (IN of) (NP (NNP France))))) (. ?)) )",
                        "What is the capital of France ?"));
    }

    @Test
    public void howGivesTheNextWordAndWhenWhereWhyGiveNull() throws IOException {
        // "How many" yields the word after How, and a When question with no wh noun yields the
        // literal text null.
        assertArrayEquals(new String[] { "many::How many people live in Chile ?", "null::When did Hawaii become a state ?" },
                run("( (SBARQ (WHNP (WHADJP (WRB How) (JJ many)) (NNS people)) (SQ (VP (VBP live) (PP (IN in) (NP (NNP Chile))))) (. ?)) )",
                        "How many people live in Chile ?",
                        "( (SBARQ (WHADVP (WRB When)) (SQ (VBD did) (NP (NNP Hawaii)) (VP (VB become) (NP (DT a) (NN state)))) (. ?)) )",
                        "When did Hawaii become a state ?"));
    }

    @Test
    public void whNounHeadIsTheAnswer() throws IOException {
        // The WHNP is headed by the noun "capital", so that noun is the expected head.
        assertArrayEquals(new String[] { "capital::capital of France is Paris ?" },
                run("( (SBARQ (WHNP (NN capital) (PP (IN of) (NP (NNP France)))) (SQ (VBZ is) (NP (NNP Paris))) (. ?)) )",
                        "capital of France is Paris ?"));
    }

    @Test
    public void classWordIsLabelledWithTheNounOfItsPrepositionalPhrase() throws IOException {
        // Labels join the prepositional phrase's noun, "--" and the class word, as in river--name;
        // in the second case, kind and its PP sit in SQ, not in the WHNP.
        assertArrayEquals(new String[] { "river--name::name of the longest river is Nile ?", "dog--kind::What kind of dog ?" },
                run("( (SBARQ (WHNP (NN name) (PP (IN of) (NP (DT the) (JJS longest) (NN river)))) (SQ (VBZ is) (NP (NNP Nile))) (. ?)) )",
                        "name of the longest river is Nile ?",
                        "( (SBARQ (WHNP (WP What)) (SQ (NP (NN kind)) (PP (IN of) (NP (NN dog)))) (. ?)) )",
                        "What kind of dog ?"));
    }

    @Test
    public void parseWithoutSbarqGivesTheHeadOfTheWholeParse() throws IOException {
        // HeadExtractor gives "mammal" for this parse, but here the expected head is the verb
        // "Name".
        assertArrayEquals(new String[] { "Name::Name a flying mammal ." },
                run("( (S (VP (VB Name) (NP (DT a) (VBG flying) (NN mammal))) (. .)) )", "Name a flying mammal ."));
    }

    @Test
    public void shorterQuestionFileWritesNullQuestions() throws IOException {
        // An empty question list still yields one line per parse, with null in place of the
        // question.
        assertArrayEquals(new String[] { "Name::null" },
                HeadExtractorTest.run(folder, HeadExtractor2::main,
                        Arrays.asList("( (S (VP (VB Name) (NP (DT a) (VBG flying) (NN mammal))) (. .)) )"),
                        Arrays.<String>asList()));
    }

    @Test
    public void missingParseFileWritesNoOutput() throws IOException {
        HeadExtractorTest.assertMissingParseFileWritesNoOutput(folder, HeadExtractor2::main);
    }
}
