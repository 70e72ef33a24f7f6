-- The SDK's built-in script. Java calls this chunk as main(event, ...) for every event it
-- dispatches; handlers answer through the Java modules (Game, Account, UI, Common).
-- State that outlives one event is kept in globals.
local event = ...
local args = {select(2, ...)}

local function json_str(s)
  if s == nil then
    return "null"
  end
  return '"' .. (tostring(s):gsub('[%c"\\]', function(c) return string.format("\\u%04x", c:byte()) end)) .. '"'
end

local function tell_game(id, fields)
  Game.sendEvent(id, fields)
end

local function answer(cbId, body)
  if cbId then
    Game.commonCallback(cbId, body)
  end
end

-- A saved account of the family's apps logs in at once; otherwise the channel's login.
local function login()
  local _, _, users = Account.sharedUsers()
  local user = users and users:match("[^\r\n]+")
  if user then
    current_user = user
    Game.loginSuccess(user)
    return
  end
  Account.channelLoginAsync(function(ctx, code, msg, result)
    if code == 0 then
      current_user = result
      Game.loginSuccess(result)
    elseif code == 1001 then
      Game.loginCancel()
    else
      Game.loginFail(code, msg or "")
    end
  end, nil, 0)
end

-- Parent verification: a sum to answer in the question dialog.
local function ask_parent(vid)
  local a, b = math.random(10, 49), math.random(10, 49)
  parent_check.result = a + b
  return string.format('{"leftNum":%d,"operator":3,"rightNum":%d,"result":%d}', a, b, a + b)
end

local handlers = {
  init = function(origin)
    print("init", sdk_version)
    bugo_debug("init", sdk_version, sdk_baseline)
    tell_game(1, string.format('{"event":"init","sdk_version":%s}', json_str(sdk_version)))
  end,
  init_waiting = function(origin)
    tell_game(2, '{"event":"init_waiting"}')
  end,
  update_progress = function(current, total)
    bugo_debug("update_progress", current, total)
    tell_game(3, string.format('{"event":"update_progress","current":%d,"total":%d}', current, total))
  end,
  sdk_login = login,
  manual_login = login,
  auth = function(t)
    Game.authComplete(string.format('{"type":%d,"user":%s}', t, current_user or "null"))
  end,
  open_game_center = function(gameId, cbId)
    local code = 0
    if gameId and gameId ~= "" then
      code = UI.openURLWithSystem("market://details?id=" .. gameId)
    else
      Common.rate("")
    end
    answer(cbId, string.format('{"code":%d}', code))
  end,
  _rate = function(msg, cbId)
    Common.rate("")
    answer(cbId, '{"code":0}')
  end,
  parent_verify = function(msg, cbId)
    parent_check = {cbId = cbId}
    UI.showAnswerQuestion(cbId or "parent", "parent_verify", ask_parent(), "#FFB300")
  end,
  ["/algorithmRule_answer_question/answer_question"] = function(ctx, vid, value)
    if vid ~= "parent_verify" or not parent_check then
      return
    end
    if value == parent_check.result then
      UI.closeView(vid)
      answer(parent_check.cbId, '{"code":0}')
      parent_check = nil
    else
      UI.sendViewEvent(vid, "question", ask_parent())
    end
  end,
  ["/algorithmRule_answer_question/click_close"] = function(ctx, vid)
    if vid == "parent_verify" and parent_check then
      answer(parent_check.cbId, '{"code":-1,"msg":"cancelled"}')
      parent_check = nil
    end
  end,
}

local handler = handlers[event]
if handler then
  return handler(table.unpack(args, 1, select("#", ...) - 1))
end

-- Any other event is passed on to the game with its plain arguments; a call by name gets an
-- answer that it is unknown.
print("event", event)
local plain = {}
for i = 1, select("#", ...) - 1 do
  local v = args[i]
  plain[#plain + 1] = (type(v) == "number" or type(v) == "boolean") and tostring(v) or (type(v) == "string" and json_str(v) or "null")
end
tell_game(100, string.format('{"event":%s,"args":[%s]}', json_str(event), table.concat(plain, ",")))
if type(args[2]) == "string" and args[2]:match("^%x+%-") then
  answer(args[2], string.format('{"code":-1,"msg":%s}', json_str("unknown api " .. event)))
end
