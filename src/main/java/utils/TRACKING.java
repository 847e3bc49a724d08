/*
 * Turns the integer codes that identify tapped buttons into readable labels for tracking output.
 * The public constants give each button a fixed number, and they are grouped roughly by screen or
 * feature: tutorial, menus, settings, news, comparator, game, quizzes, map, push messages,
 * sign-in, composer, alerts and version checks. getTrackingButtonName switches on one of these
 * codes and returns the matching label, or "TRACKING ???" for any number without a case. The class
 * keeps no state, so callers can use the constants and the method from anywhere in any order.
 * Adding a button takes both a new constant and a matching case; a constant without a case is
 * still accepted but is reported with the unknown label.
 */
package utils;

/**
 * Only static members are declared and there is no private constructor, so instances can still be
 * created, but they carry nothing.
 */
public class TRACKING {

    /**
     * The numbering is not contiguous: values such as 3 to 14, 19, 21 and 26 have no constant, and
     * passing them to getTrackingButtonName gives the default label. Every value must stay unique
     * because each constant is a case label in one switch, and two constants with the same number
     * would stop the class from compiling.
     */
    public static final int BTN_ID_SKIP_TUTORIAL = 1;
    /**
     * Value 2 is the lowest code after 1; 0 and negative numbers are never assigned and so always
     * fall to the default label.
     */
    public static final int BTN_ID_START_TO_COMPARE = 2;
    public static final int BTN_ID_VER_PERFIL = 15;
    public static final int BTN_ID_RANKING = 16;
    public static final int BTN_ID_CONFIGURACOES = 17;
    public static final int BTN_ID_MENU_LATERAL = 18;
    public static final int BTN_ID_AMISTOSO = 20;
    public static final int BTN_ID_PESQUISAS_SPORTSMATCH = 22;
    public static final int BTN_ID_MAPA_MUNDI = 23;
    public static final int BTN_ID_PARTIDA_ALEATORIA = 24;
    public static final int BTN_ID_DILEMAS = 25;
    public static final int BTN_ID_ACERTOS_POR_TORCIDA = 27;
    public static final int BTN_ID_CURIOSIDADES = 29;

    /**
     * Codes 30 to 45 cover the knockout mode, sport selection, profile, ranking and the settings
     * screen and its submenus; 33, 34, 36 and 37 are skipped.
     */
    public static final int BTN_ID_MATA_MATA = 30;
    public static final int BTN_ID_BOTOES_SELECIONAR_ESPORTE = 31;
    public static final int BTN_ID_PERFIL_VER_CONFIGURACOES = 32;
    public static final int BTN_ID_RANKING_SELECIONAR_OUTRO_USUARIO = 35;
    public static final int BTN_ID_CONFIGURACOES_EDITAR = 38;
    public static final int BTN_ID_CONFIGURACOES_SALVAR = 39;
    public static final int BTN_ID_CONFIGURACOES_ATLETAS_FAVORITOS = 40;
    /**
     * This identifier contains an accented letter, which Java accepts. The build must read the
     * file in the encoding it was saved in, such as UTF-8, or the identifier and the accented
     * label in the switch may be read differently.
     */
    public static final int BTN_ID_CONFIGURACOES_POLÍTICA_DE_PRIVACIDADE = 41;
    public static final int BTN_ID_CONFIGURACOES_TERMOS_DE_USO = 42;
    public static final int BTN_ID_CONFIGURACOES_PARA_AGENTES_E_REPRESENTANTES = 43;
    public static final int BTN_ID_CONFIGURACOES_SOBRE_NOS = 44;

    public static final int BTN_ID_CONFIGURACOES_VEJA_O_TUTORIAL = 45;
    /**
     * Codes 46, 47, 49 and 50 are skipped, so 48 and 51 stand alone in this block.
     */
    public static final int BTN_ID_AGENTES_RP_REGISTRAR = 48;
    public static final int BTN_ID_SOBRE_DIRETRIZES_CENTRAIS = 51;

    /**
     * The like and dislike buttons take the consecutive codes 55 and 56.
     */
    public static final int BTN_ID_NOVIDADES_CURTIR = 55;
    public static final int BTN_ID_NOVIDADES_ODIAR = 56;

    /**
     * The news buttons use 57, 58, 60 and 62, leaving 59 and 61 without labels.
     */
    public static final int BTN_ID_NOTICIAS_HOME_VER_NOTICIA = 57;
    public static final int BTN_ID_NOTICIAS_HOME_VER_TODAS_AS_NOTICIAS = 58;
    public static final int BTN_ID_NOTICIAS_LISTA_EXIBIR_GRUPOS = 60;
    public static final int BTN_ID_NOTICIAS_LISTA_ABRIR_NOTICIA = 62;

    /**
     * The comparator screen and its result screen use 63 to 74. Code 67 is skipped, so it reports
     * as unknown.
     */
    public static final int BTN_ID_COMPARADOR_ESCOLHER_JOGADOR = 63;
    public static final int BTN_ID_COMPARADOR_REMOVER_JOGADOR_1 = 64;
    public static final int BTN_ID_COMPARADOR_REMOVER_JOGADOR_2 = 65;
    public static final int BTN_ID_COMPARADOR_COMPARE_JA = 66;
    public static final int BTN_ID_COMPARADOR_RESULTADO_ENTENDA_POR_QUE = 68;
    public static final int BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ATLETA = 69;
    public static final int BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ESPORTE_1 = 70;
    public static final int BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ESPORTE_2 = 71;
    public static final int BTN_ID_COMPARADOR_RESULTADO_INFO_TIRA_TEIMA = 72;
    public static final int BTN_ID_COMPARADOR_RESULTADO_COMPARTILHAR = 73;
    public static final int BTN_ID_COMPARADOR_RESULTADO_NOVA_COMPARACAO = 74;

    /**
     * The game buttons repeat the comparator result suffixes (ENTENDA_POR_QUE through
     * NOVA_COMPARACAO) under different codes, 79 to 85 instead of 68 to 74. Both flows can
     * therefore be told apart in tracking output only by the code, and the labels carry "GAME" or
     * "COMPARADOR" to match.
     */
    public static final int BTN_ID_GAME_BOTAO_JOGADOR_1 = 76;
    public static final int BTN_ID_GAME_BOTAO_JOGADOR_2 = 77;
    public static final int BTN_ID_GAME_PULAR = 78;

    public static final int BTN_ID_GAME_RESULTADO_ENTENDA_POR_QUE = 79;
    public static final int BTN_ID_GAME_RESULTADO_INFO_MELHOR_ATLETA = 80;
    public static final int BTN_ID_GAME_RESULTADO_INFO_MELHOR_ESPORTE_1 = 81;
    public static final int BTN_ID_GAME_RESULTADO_INFO_MELHOR_ESPORTE_2 = 82;
    public static final int BTN_ID_GAME_RESULTADO_INFO_TIRA_TEIMA = 83;
    public static final int BTN_ID_GAME_RESULTADO_COMPARTILHAR = 84;
    public static final int BTN_ID_GAME_RESULTADO_NOVA_COMPARACAO = 85;

    /**
     * Each quiz-like mode (knockout, survey, dilemma, bonus round) has a "respond" code and a "new
     * challenge" code two apart, such as 88 and 90, or 93 and 95.
     */
    public static final int BTN_ID_MATAMATA_RESPONDER = 88;
    public static final int BTN_ID_MATAMATA_RESULTADO_NOVO_DESAFIO = 90;

    public static final int BTN_ID_PESQUISA_RESPONDER = 93;
    public static final int BTN_ID_PESQUISA_RESULTADO_NOVA_PESQUISA = 95;


    public static final int BTN_ID_DILEMA_RESPONDER = 98;
    public static final int BTN_ID_DILEMA_RESULTADO_NOVO_DILEMA = 100;

    /**
     * The map and bonus round codes jump from 100 to 114. Nothing between 101 and 113 has a label.
     */
    public static final int BTN_ID_MAPA_ATLETA_MAIS_BUSCADO = 114;
    public static final int BTN_ID_MAPA_VER_LISTA_COMPLETA = 115;
    public static final int BTN_ID_BONUS_ROUND_JOGAR_AGORA = 118;
    public static final int BTN_ID_BONUS_ROUND_PERGUNTA_RESPONDER = 120;
    public static final int BTN_ID_BONUS_ROUND_RESULTADO_NOVO_DESAFIO = 122;

    public static final int BTN_ID_CURIOSIDADE = 124;

    /**
     * The push codes are split: 128 and 129 sit here and 142 sits further down, so a search for
     * every push code must include all three constants.
     */
    public static final int BTN_ID_PUSH_ABRIR_NOTICIA = 128;
    public static final int BTN_ID_PUSH_COMPARADOR = 129;

    /**
     * Codes 130 to 137 give labels that keep the "BTN ID" words from the constant names, unlike
     * the other labels.
     */
    public static final int BTN_ID_ENTRAR_COM_TWITTER = 130;
    public static final int BTN_ID_ENTRAR_COM_TELEFONE = 131;

    public static final int BTN_ID_MEUS_TIMES = 133;
    public static final int BTN_ID_MEUS_ESPORTES = 134;

    public static final int BTN_ID_COMPOSER_VIDEOS = 135;
    public static final int BTN_ID_COMPOSER_MEUS_TIMES = 136;
    public static final int BTN_ID_COMPOSER_MEUS_ESPORTES = 137;

    /**
     * The two answers of the same alert take the adjacent codes 138 and 139.
     */
    public static final int BTN_ID_ALERTA_SEM_FAVORITOS_BELEZA = 138;
    public static final int BTN_ID_ALERTA_SEM_FAVORITOS_NAO_OBRIGADO = 139;

    public static final int BTN_ID_PAINEL_TWITTER_AJUDA = 140;
    /**
     * Code 141 is the one label that does not echo its constant name: it maps to "TRACKING LIVE",
     * so searching tracking output for "TWITTER VIDEOS" will not find it.
     */
    public static final int BTN_ID_ABRIR_TWITTER_VIDEOS = 141;
    public static final int BTN_ID_PUSH_NORMAL = 142;

    /**
     * The skip buttons for dilemma and survey are numbered 150 and 151, far from the other dilemma
     * (98, 100) and survey (93, 95) codes.
     */
    public static final int BTN_ID_DILEMA_PULAR = 150;
    public static final int BTN_ID_PESQUISA_PULAR = 151;

    public static final int BTN_ID_PREFERENCIAS_VER_CATEGORIA = 152;

    /**
     * The account and photo settings take 153 to 155. These are separate codes from the older
     * settings buttons in the 38 to 45 range.
     */
    public static final int BTN_ID_CONFIG_FOTO = 153;
    public static final int BTN_ID_CONFIG_TROCAR_CONTA = 154;
    public static final int BTN_ID_CONFIG_CONTA_EMAIL = 155;

    /**
     * Codes 156 to 158 cover retry and the version screen.
     */
    public static final int BTN_ID_TENTAR_NOVAMENTE = 156;
    public static final int BTN_ID_VERSION_SCREEN_TRY_AGAIN = 157;
    public static final int BTN_ID_VERSION_SCREEN_DOWNLOAD = 158;

    /**
     * Code 162 is the highest constant, so any larger value maps to the unknown label.
     */
    public static final int BTN_ID_ABRIR_VERSION_HANDLER = 159;
    public static final int BTN_ID_MATCH_SPLASH_VER_MAIS = 160;
    public static final int BTN_ID_MATCH_SPLASH_NOVA_COMPARACAO = 161;
    public static final int BTN_ID_RESPONDE_MATCH_SPLASH = 162;


    /**
     * Looks up the label for a button code with one switch. Each case assigns a fixed literal and
     * breaks, so the result is always a non-null string: a known code gives its label and anything
     * else gives "TRACKING ???". For example, 66 gives "TRACKING COMPARADOR COMPARE JA", 141 gives
     * "TRACKING LIVE", and 67 or 0 give "TRACKING ???". The method never throws, whatever the
     * input.
     */
    public static String getTrackingButtonName(int codigo_botao){
        // Java's definite-assignment rule is met because every branch, including default, assigns
        // this local before the single return.
        String dados;
        // An int switch needs its case labels to be compile-time constants. The static final
        // fields with literal initializers meet that rule, so the constants must not be turned
        // into values computed at run time.
        switch (codigo_botao) {
            // The case order follows the order of the constant declarations only to make reading
            // easier. The switch looks up cases by value, so reordering them changes nothing.
            case TRACKING.BTN_ID_SKIP_TUTORIAL:
                dados = "TRACKING SKIP TUTORIAL";
                break;
            case TRACKING.BTN_ID_START_TO_COMPARE:
                dados = "TRACKING START TO COMPARE";
                break;
            case TRACKING.BTN_ID_VER_PERFIL:
                dados = "TRACKING VER PERFIL";
                break;
            case TRACKING.BTN_ID_RANKING:
                dados = "TRACKING RANKING";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES:
                dados = "TRACKING CONFIGURACOES";
                break;
            case TRACKING.BTN_ID_MENU_LATERAL:
                dados = "TRACKING MENU LATERAL";
                break;
            case TRACKING.BTN_ID_AMISTOSO:
                dados = "TRACKING AMISTOSO";
                break;
            case TRACKING.BTN_ID_PESQUISAS_SPORTSMATCH:
                dados = "TRACKING PESQUISAS SPORTSMATCH";
                break;
            case TRACKING.BTN_ID_MAPA_MUNDI:
                dados = "TRACKING MAPA MUNDI";
                break;
            case TRACKING.BTN_ID_PARTIDA_ALEATORIA:
                dados = "TRACKING PARTIDA ALEATORIA";
                break;
            case TRACKING.BTN_ID_DILEMAS:
                dados = "TRACKING DILEMAS";
                break;
            case TRACKING.BTN_ID_ACERTOS_POR_TORCIDA:
                dados = "TRACKING ACERTOS POR TORCIDA";
                break;
            case TRACKING.BTN_ID_CURIOSIDADES:
                dados = "TRACKING CURIOSIDADES";
                break;

            case TRACKING.BTN_ID_MATA_MATA:
                dados = "TRACKING MATA MATA";
                break;
            case TRACKING.BTN_ID_BOTOES_SELECIONAR_ESPORTE:
                dados = "TRACKING BOTOES SELECIONAR ESPORTE";
                break;
            case TRACKING.BTN_ID_PERFIL_VER_CONFIGURACOES:
                dados = "TRACKING PERFIL VER CONFIGURACOES";
                break;
            case TRACKING.BTN_ID_RANKING_SELECIONAR_OUTRO_USUARIO:
                dados = "TRACKING RANKING SELECIONAR OUTRO USUARIO";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES_EDITAR:
                dados = "TRACKING CONFIGURACOES EDITAR";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES_SALVAR:
                dados = "TRACKING CONFIGURACOES SALVAR";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES_ATLETAS_FAVORITOS:
                dados = "TRACKING CONFIGURACOES ATLETAS FAVORITOS";
                break;
            // The label keeps the accented Í, unlike the other labels, which use only plain ASCII
            // letters; any consumer that compares labels byte by byte has to handle that
            // character.
            case TRACKING.BTN_ID_CONFIGURACOES_POLÍTICA_DE_PRIVACIDADE:
                dados = "TRACKING CONFIGURACOES POLÍTICA DE PRIVACIDADE";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES_TERMOS_DE_USO:
                dados = "TRACKING CONFIGURACOES TERMOS DE USO";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES_PARA_AGENTES_E_REPRESENTANTES:
                dados = "TRACKING CONFIGURACOES PARA AGENTES E REPRESENTANTES";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES_SOBRE_NOS:
                dados = "TRACKING CONFIGURACOES SOBRE NOS";
                break;
            case TRACKING.BTN_ID_CONFIGURACOES_VEJA_O_TUTORIAL:
                dados = "TRACKING CONFIGURACOES VEJA O TUTORIAL";
                break;

            case TRACKING.BTN_ID_AGENTES_RP_REGISTRAR:
                dados = "TRACKING AGENTES RP REGISTRAR";
                break;
            case TRACKING.BTN_ID_SOBRE_DIRETRIZES_CENTRAIS:
                dados = "TRACKING SOBRE DIRETRIZES CENTRAIS";
                break;

            case TRACKING.BTN_ID_NOVIDADES_CURTIR:
                dados = "TRACKING NOVIDADES CURTIR";
                break;
            case TRACKING.BTN_ID_NOVIDADES_ODIAR:
                dados = "TRACKING NOVIDADES ODIAR";
                break;

            case TRACKING.BTN_ID_NOTICIAS_HOME_VER_NOTICIA:
                dados = "TRACKING NOTICIAS HOME VER NOTICIA";
                break;
            case TRACKING.BTN_ID_NOTICIAS_HOME_VER_TODAS_AS_NOTICIAS:
                dados = "TRACKING NOTICIAS HOME VER TODAS AS NOTICIAS";
                break;
            case TRACKING.BTN_ID_NOTICIAS_LISTA_EXIBIR_GRUPOS:
                dados = "TRACKING NOTICIAS LISTA EXIBIR GRUPOS";
                break;
            case TRACKING.BTN_ID_NOTICIAS_LISTA_ABRIR_NOTICIA:
                dados = "TRACKING NOTICIAS LISTA ABRIR NOTICIA";
                break;
            // The comparator cases run from 63 to 74 with no case for 67, matching the constants.
            case TRACKING.BTN_ID_COMPARADOR_ESCOLHER_JOGADOR:
                dados = "TRACKING COMPARADOR ESCOLHER JOGADOR";
                break;
            case TRACKING.BTN_ID_COMPARADOR_REMOVER_JOGADOR_1:
                dados = "TRACKING COMPARADOR REMOVER JOGADOR 1";
                break;
            case TRACKING.BTN_ID_COMPARADOR_REMOVER_JOGADOR_2:
                dados = "TRACKING COMPARADOR REMOVER JOGADOR 2";
                break;
            case TRACKING.BTN_ID_COMPARADOR_COMPARE_JA:
                dados = "TRACKING COMPARADOR COMPARE JA";
                break;
            case TRACKING.BTN_ID_COMPARADOR_RESULTADO_ENTENDA_POR_QUE:
                dados = "TRACKING COMPARADOR RESULTADO ENTENDA POR QUE";
                break;
            case TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ATLETA:
                dados = "TRACKING COMPARADOR RESULTADO INFO MELHOR ATLETA";
                break;
            case TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ESPORTE_1:
                dados = "TRACKING COMPARADOR RESULTADO INFO MELHOR ESPORTE 1";
                break;
            case TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ESPORTE_2:
                dados = "TRACKING COMPARADOR RESULTADO INFO MELHOR ESPORTE 2";
                break;
            case TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_TIRA_TEIMA:
                dados = "TRACKING COMPARADOR RESULTADO INFO TIRA TEIMA";
                break;
            case TRACKING.BTN_ID_COMPARADOR_RESULTADO_COMPARTILHAR:
                dados = "TRACKING COMPARADOR RESULTADO COMPARTILHAR";
                break;
            case TRACKING.BTN_ID_COMPARADOR_RESULTADO_NOVA_COMPARACAO:
                dados = "TRACKING COMPARADOR RESULTADO NOVA COMPARACAO";
                break;

            // These game cases return labels distinct from the comparator result labels even
            // though the button roles are the same, as the codes differ.
            case TRACKING.BTN_ID_GAME_BOTAO_JOGADOR_1:
                dados = "TRACKING GAME BOTAO JOGADOR 1";
                break;
            case TRACKING.BTN_ID_GAME_BOTAO_JOGADOR_2:
                dados = "TRACKING GAME BOTAO JOGADOR 2";
                break;
            case TRACKING.BTN_ID_GAME_PULAR:
                dados = "TRACKING GAME PULAR";
                break;
            case TRACKING.BTN_ID_GAME_RESULTADO_ENTENDA_POR_QUE:
                dados = "TRACKING GAME RESULTADO ENTENDA POR QUE";
                break;
            case TRACKING.BTN_ID_GAME_RESULTADO_INFO_MELHOR_ATLETA:
                dados = "TRACKING GAME RESULTADO INFO MELHOR ATLETA";
                break;
            case TRACKING.BTN_ID_GAME_RESULTADO_INFO_MELHOR_ESPORTE_1:
                dados = "TRACKING GAME RESULTADO INFO MELHOR ESPORTE 1";
                break;
            case TRACKING.BTN_ID_GAME_RESULTADO_INFO_MELHOR_ESPORTE_2:
                dados = "TRACKING GAME RESULTADO INFO MELHOR ESPORTE 2";
                break;
            case TRACKING.BTN_ID_GAME_RESULTADO_INFO_TIRA_TEIMA:
                dados = "TRACKING GAME RESULTADO INFO TIRA TEIMA";
                break;
            case TRACKING.BTN_ID_GAME_RESULTADO_COMPARTILHAR:
                dados = "TRACKING GAME RESULTADO COMPARTILHAR";
                break;
            case TRACKING.BTN_ID_GAME_RESULTADO_NOVA_COMPARACAO:
                dados = "TRACKING GAME RESULTADO NOVA COMPARACAO";
                break;

            case TRACKING.BTN_ID_MATAMATA_RESPONDER:
                dados = "TRACKING MATAMATA RESPONDER";
                break;
            case TRACKING.BTN_ID_MATAMATA_RESULTADO_NOVO_DESAFIO:
                dados = "TRACKING MATAMATA RESULTADO NOVO DESAFIO";
                break;

            case TRACKING.BTN_ID_PESQUISA_RESPONDER:
                dados = "TRACKING PESQUISA RESPONDER";
                break;
            case TRACKING.BTN_ID_PESQUISA_RESULTADO_NOVA_PESQUISA:
                dados = "TRACKING PESQUISA RESULTADO NOVA PESQUISA";
                break;

            case TRACKING.BTN_ID_DILEMA_RESPONDER:
                dados = "TRACKING DILEMA RESPONDER";
                break;
            case TRACKING.BTN_ID_DILEMA_RESULTADO_NOVO_DILEMA:
                dados = "TRACKING DILEMA RESULTADO NOVO DILEMA";
                break;

            case TRACKING.BTN_ID_MAPA_ATLETA_MAIS_BUSCADO:
                dados = "TRACKING MAPA ATLETA MAIS BUSCADO";
                break;
            case TRACKING.BTN_ID_MAPA_VER_LISTA_COMPLETA:
                dados = "TRACKING MAPA VER LISTA COMPLETA";
                break;
            case TRACKING.BTN_ID_BONUS_ROUND_JOGAR_AGORA:
                dados = "TRACKING BONUS ROUND JOGAR AGORA";
                break;
            case TRACKING.BTN_ID_BONUS_ROUND_PERGUNTA_RESPONDER:
                dados = "TRACKING BONUS ROUND PERGUNTA RESPONDER";
                break;
            case TRACKING.BTN_ID_BONUS_ROUND_RESULTADO_NOVO_DESAFIO:
                dados = "TRACKING BONUS ROUND RESULTADO NOVO DESAFIO";
                break;

            case TRACKING.BTN_ID_CURIOSIDADE:
                dados = "TRACKING CURIOSIDADE";
                break;
            case TRACKING.BTN_ID_PUSH_ABRIR_NOTICIA:
                dados = "TRACKING PUSH ABRIR NOTICIA";
                break;
            case TRACKING.BTN_ID_PUSH_COMPARADOR:
                dados = "TRACKING PUSH COMPARADOR";
                break;

            // From here through 137 the labels include "BTN ID", so a report that groups labels by
            // prefix will place these apart from the rest.
            case TRACKING.BTN_ID_ENTRAR_COM_TWITTER:
                dados = "TRACKING BTN ID ENTRAR COM TWITTER";
                break;

            case TRACKING.BTN_ID_ENTRAR_COM_TELEFONE:
                dados = "TRACKING BTN ID ENTRAR COM TELEFONE";
                break;

            case TRACKING.BTN_ID_MEUS_TIMES:
                dados = "TRACKING BTN ID MEUS TIMES";
                break;

            case TRACKING.BTN_ID_MEUS_ESPORTES:
                dados = "TRACKING BTN ID MEUS ESPORTES";
                break;

            case TRACKING.BTN_ID_COMPOSER_VIDEOS:
                dados = "TRACKING BTN ID COMPOSER VIDEOS";
                break;

            case TRACKING.BTN_ID_COMPOSER_MEUS_TIMES:
                dados = "TRACKING BTN ID COMPOSER MEUS TIMES";
                break;

            case TRACKING.BTN_ID_COMPOSER_MEUS_ESPORTES:
                dados = "TRACKING BTN ID COMPOSER MEUS ESPORTES";
                break;

            case TRACKING.BTN_ID_ALERTA_SEM_FAVORITOS_BELEZA:
                dados = "TRACKING ALERTA SEM FAVORITOS BELEZA";
                break;

            case TRACKING.BTN_ID_ALERTA_SEM_FAVORITOS_NAO_OBRIGADO:
                dados = "TRACKING ALERTA SEM FAVORITOS NAO OBRIGADO";
                break;

            case TRACKING.BTN_ID_PAINEL_TWITTER_AJUDA:
                dados = "TRACKING PAINEL TWITTER AJUDA";
                break;

            // The label here is "TRACKING LIVE" rather than a spelled-out form of the constant
            // name.
            case TRACKING.BTN_ID_ABRIR_TWITTER_VIDEOS:
                dados = "TRACKING LIVE";
                break;

            case TRACKING.BTN_ID_PUSH_NORMAL:
                dados = "TRACKING PUSH NORMAL";
                break;

            case TRACKING.BTN_ID_DILEMA_PULAR:
                dados = "TRACKING DILEMA PULAR";
                break;

            case TRACKING.BTN_ID_PESQUISA_PULAR:
                dados = "TRACKING PESQUISA PULAR";
                break;

            case TRACKING.BTN_ID_PREFERENCIAS_VER_CATEGORIA:
                dados = "TRACKING PREFERENCIAS VER CATEGORIA";
                break;

            case TRACKING.BTN_ID_CONFIG_FOTO:
                dados = "TRACKING CONFIG FOTO";
                break;
            case TRACKING.BTN_ID_CONFIG_TROCAR_CONTA:
                dados = "TRACKING CONFIG TROCAR CONTA";
                break;
            case TRACKING.BTN_ID_CONFIG_CONTA_EMAIL:
                dados = "TRACKING CONFIG CONTA EMAIL";
                break;

            // The generic retry code 156 is kept separate from the version screen retry code 157,
            // so the two retry buttons produce different labels.
            case TRACKING.BTN_ID_TENTAR_NOVAMENTE:
                dados = "TRACKING TENTAR NOVAMENTE";
                break;

            case TRACKING.BTN_ID_VERSION_SCREEN_TRY_AGAIN:
                dados = "TRACKING VERSION SCREEN TRY AGAIN";
                break;

            case TRACKING.BTN_ID_VERSION_SCREEN_DOWNLOAD:
                dados = "TRACKING VERSION SCREEN DOWNLOAD";
                break;

            case TRACKING.BTN_ID_ABRIR_VERSION_HANDLER:
                dados = "TRACKING ABRIR VERSION HANDLER";
                break;

            case TRACKING.BTN_ID_MATCH_SPLASH_VER_MAIS:
                dados = "TRACKING MATCH SPLASH VER MAIS";
                break;

            case TRACKING.BTN_ID_MATCH_SPLASH_NOVA_COMPARACAO:
                dados = "TRACKING MATCH SPLASH NOVA COMPARACAO";
                break;

            // This is the last known code. Anything above 162 or between the listed values goes to
            // default.
            case TRACKING.BTN_ID_RESPONDE_MATCH_SPLASH:
                dados = "TRACKING RESPONDE MATCH SPLASH";
                break;

            // Catches every int without a case, including negatives, zero, gaps such as 3 or 67,
            // and new constants that were added without a case here.
            default:
                // Both the unknown and the known cases return a string that starts with
                // "TRACKING", so callers cannot tell a miss by a null; they have to compare
                // against this exact text.
                dados = "TRACKING ???";
                break;
        }

        // Each case ends with break, so there is no fall-through. Dropping one would let the next
        // case overwrite dados, and the code would be reported under its neighbour's label.
        return dados;
    }
}
